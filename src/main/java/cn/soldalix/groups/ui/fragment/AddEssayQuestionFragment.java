/*
 * Lets the user edit an essay question and hands it back to the caller as JSON. Arguments read in
 * onCreate seed the question, title, title length limit and type. onViewCreated finds the
 * QuestionMediaView, and onActivityCreated, which runs afterwards, binds the question to it. Media
 * picks come back through onActivityResult to that same view. Confirming submits the view's
 * question with one empty option, while leaving with changes goes through check(), which opens a
 * confirm dialog that onDestroyView dismisses.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.QuestionMediaView;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("AddEssayQuestionFragment")
public class AddEssayQuestionFragment extends BaseResponseFragment implements View.OnClickListener, ConditionChecker {

	private QuestionMediaView mediaView;
	private QuestionInfo.Question question;
	private String title;
	/**
	 * -1 means no limit was passed, and onViewCreated then leaves the media view's own title limit
	 * in place.
	 */
	private int maxLength;
	private LoadingDialog dialog;
	private String type;

	@Nullable
	@Override
	protected View createContentView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_essay_question, container, false);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle = getArguments();
		if (bundle != null) {
			// A blank "text" leaves question null; title, max length and type are still read.
			if (bundle.containsKey("text")) {
				String t = bundle.getString("text");
				if (!StringUtils.isBlank(t)) {
					question = QuestionInfo.Question.fromJson(t);
				}
			}
			// If the key is missing, title stays null; only a present but blank title falls back
			// to the default string.
			if (bundle.containsKey("title")) {
				title = bundle.getString("title");
				if (StringUtils.isBlank(title)) {
					title = getString(R.string.questionnaire_essay);
				}
			}

			maxLength = bundle.getInt("max_length", -1);
			type = bundle.getString("type");
		}
		// Runs even when there are no arguments, so type is never blank after onCreate and
		// defaults to "3".
		if (StringUtils.isBlank(type)) {
			type = "3";
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mediaView.bind(this, question);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UIAction.setTitleText(this, title);
		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
		UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
		mediaView = (QuestionMediaView) view.findViewById(R.id.medias_view);
		if (maxLength != -1) {
			mediaView.setTitleMaxLength(maxLength);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.title_right_img_btn) {
			submitResult();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded()) {
			return;
		}
		// Only successful results with request code 257 or 258 reach the media view. Other
		// successful codes are dropped, and every result that is not RESULT_OK goes to super.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 257 || requestCode == 258) {
				mediaView.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void submitResult() {
		// A null question from the media view ends the submit with no feedback and no result.
		QuestionInfo.Question question = mediaView.getQuestion();
		if(question == null){
			return;
		}
		question.setType(type);
		//增加一个空选项
		QuestionInfo.Option option=new QuestionInfo.Option();
		option.setContent("");
		ArrayList<QuestionInfo.Option> optionList=new ArrayList<>();
		optionList.add(option);
		question.setOptions(optionList);
		// The JSON goes out under "text", the same key onCreate reads, so the result can be passed
		// back in as the argument to edit it again.
		String text =question.toJson();
		Intent intent = new Intent();
		intent.putExtra("text", text);
		returnResult(intent);
		KeyboardUtils.hideKeyboard(getActivity(), getView());

	}

	@Override
	public boolean check() {
		// Only a media view with changes leads to the confirmation dialog and a true result;
		// otherwise nothing is shown and false is returned.
		if (popBackStackSelf()) {
			dialog = UIAction.createLeaveConfirmDialog(getActivity(), this);
			dialog.show();
			return true;
		}
		return false;
	}

	/**
	 * Reports whether the media view has changes; nothing is removed from the back stack here.
	 */
	private boolean popBackStackSelf(){
		if(mediaView.hasChanges()){
			return true;
		}
		return false;
	}

}
