package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import app.ui.message.cards.action.CardActionRenderer;
import app.ui.message.homework.online.OnlineCardRenderer;
import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.CardValidator;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holder for a message card. bindActionView uses the message category id to decide whether the
 * footer action button shows and what it says.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {

    public View footerContainerView;

    private TextView titleText;

    private TextView content4View;

    private String sourceTag;

    private boolean expanded;

    public View contentView;

    public ImageView iconImage;

    public RatingBar ratingBar;

    public TextView timeText;

    private ViewStub actionStubNormal;

    private final ViewStub contentStub;

	/**
	 * Sets the visibility, label and click handling of the card's action item. The item is tagged
	 * with the message so onClickListener can read it. Returns early and leaves the view as it is
	 * when the action view or its key text view is unavailable.
	 */
	public void bindActionView(Context context, MessageModel item, View.OnClickListener onClickListener,
	                           String myUserId, String identityType, boolean grabStatus, boolean isGrabMessage) {
		// The loop runs once and is left only by the break below. Every other path returns, so the
		// code after the loop runs only for the three status codes checked next.
		do {
			int statusCode = item.getStatusCode();
			// These status codes skip all category rules and go straight to hiding the action item
			// after the loop.
			if (statusCode == -14 || statusCode == -12 || statusCode == -13) {
				break;
			}

			String categoryId = item.getCategoryId();
			String createUserId = item.getUserId();
			// 是否显示底部操作按钮
			boolean needShowActionItem;
			// Branches are tested in order and the first match decides. A category listed in two
			// branches, such as 1119 or 126401, is settled by the long list below before its own
			// branch is reached.
			if ("1107".equals(categoryId)) {
				needShowActionItem = !item.getOrgName().contains(context.getString(R.string.action_message_relative));
			} else if ("1020".equals(categoryId)) {
				needShowActionItem = (item.getRecipientStatus() == 0 || "1020".equals(categoryId))
						&& !StringUtils.isSame(myUserId, createUserId);
			} else if ("1127".equals(categoryId)) {
				// Only identity types "3" and "4" get the button for this category.
				needShowActionItem = "3".equals(identityType) || "4".equals(identityType);
			} else if ("1032".equals(categoryId) || "126401".equals(categoryId) || "1047".equals(categoryId)
					|| "1004".equals(categoryId) || "1003".equals(categoryId) || "1013".equals(categoryId)
					|| "1059".equals(categoryId) || "1018".equals(categoryId) || "1064".equals(categoryId)
					|| "1073".equals(categoryId) || "1269".equals(categoryId) || "1069".equals(categoryId)
					|| "1075".equals(categoryId) || "1062".equals(categoryId) || "1080".equals(categoryId)
					|| "1079".equals(categoryId) || "106501".equals(categoryId) || "1087".equals(categoryId)
					|| "108501".equals(categoryId) || "1089".equals(categoryId) || "1093".equals(categoryId)
					|| "1094".equals(categoryId) || "1095".equals(categoryId) || "1106".equals(categoryId)
					|| "1126".equals(categoryId) || "1119".equals(categoryId) || "1128".equals(categoryId)
					|| "1109".equals(categoryId) || "1129".equals(categoryId) || "1136".equals(categoryId)
					|| "114301".equals(categoryId) || "1122".equals(categoryId) || "1152".equals(categoryId)
					|| "1153".equals(categoryId) || "1155".equals(categoryId) || "116401".equals(categoryId)
					|| "1123".equals(categoryId) || "1181".equals(categoryId) || "1186".equals(categoryId)
					|| "1208".equals(categoryId) || "1170".equals(categoryId) || "1178".equals(categoryId)
					|| "1185".equals(categoryId) || "1196".equals(categoryId) || "104901".equals(categoryId)
					|| "120601".equals(categoryId) || "1187".equals(categoryId) || "120602".equals(categoryId)
					|| "1265".equals(categoryId) || "1058".equals(categoryId) || "1055".equals(categoryId)
					|| "1290".equals(categoryId) || "122001".equals(categoryId) || "1040".equals(categoryId)
					|| "121901".equals(categoryId) || "121301".equals(categoryId) || "1067".equals(categoryId)
					|| "124401".equals(categoryId) || "124201".equals(categoryId)
					|| "url".equals(item.getExtensionFlag()) || "121601".equals(categoryId)
					|| "1248".equals(categoryId) || "1255".equals(categoryId) || "1260".equals(categoryId)
					|| "1257".equals(categoryId) || "1169".equals(categoryId) || "1096".equals(categoryId)
					|| "1138".equals(categoryId) || "1233".equals(categoryId) || "1232".equals(categoryId)
					|| "128401".equals(categoryId) || "1286".equals(categoryId) || "128302".equals(categoryId)
					|| "128801".equals(categoryId) || "1245".equals(categoryId) || "1193".equals(categoryId)
					|| "123703".equals(categoryId) || CardTypeUtil.isSpecialType(categoryId)
					|| CardTypeUtil.isSpecialCard(categoryId, item)
					|| ("1198".equals(categoryId) && !"1".equals(item.getExtensionFlag()))
					|| ("123701".equals(categoryId) && !"1".equals(item.getExtensionFlag()))
					|| ("1228".equals(categoryId) && CardValidator.isValidId(sourceTag))
					|| "125201".equals(categoryId) || "130701".equals(categoryId) || "1163".equals(categoryId)
					|| "1161".equals(categoryId) || "131501".equals(categoryId) || "131601".equals(categoryId)
					|| "132501".equals(categoryId) || "1313".equals(categoryId) || "1312".equals(categoryId)
					|| "1326".equals(categoryId) || "1324".equals(categoryId)) {
				// Besides category ids, two things turn the button on for any category not taken
				// by the three branches above: an extension flag of "url", or a match in
				// CardTypeUtil.
				needShowActionItem = true;
			} else if ("1033".equals(categoryId)) {
				// This shows only for the creator, and then only when there is no deadline or the
				// time text has expired.
				needShowActionItem = StringUtils.isSame(myUserId, createUserId)
						&& (StringUtils.isEmpty(item.getDeadline()) || DateUtils.isExpired(context, item.getTimeText()));
			} else if ("1077".equals(categoryId)) {
				MessageContent c = item.getContent();
				if (c != null) {
					String mode = c.getMode();
					// Mode "1" or "2" shows the button; missing content hides it.
					needShowActionItem = "1".equals(mode) || "2".equals(mode);
				} else {
					needShowActionItem = false;
				}
			} else if (("1083".equals(categoryId) || "1098".equals(categoryId) || "1119".equals(categoryId)
					|| "1082".equals(categoryId))
					&& (StringUtils.isSameString(myUserId, item.getUserId()) || isGrabMessage)) {
				needShowActionItem = true;
			} else if ("1120".equals(categoryId)) {
				// This reads as (not grabbed and not the creator) or expired. Either case hides
				// the button; otherwise it shows only when the message JSON is non-empty.
				if (!isGrabMessage && !StringUtils.isEqual(item.getUserId(), myUserId)
						|| DateUtils.isExpired(context, item.getTimeText())) {
					needShowActionItem = false;
				} else {
					needShowActionItem = !StringUtils.isEmpty(item.getMsgJson());
				}
			} else if ("1005".equals(categoryId) || "126401".equals(categoryId) || "114401".equals(categoryId)) {
				if (StringUtils.isSame(myUserId, item.getUserId())) {
					String text = item.getOrgName();
					ArrayList<ContentHelper.FileItem> attachments = item.getAttachments();
					ArrayList<ContentHelper.FileItem> mediaFiles = item.getMediaFiles();
					// 单行文字且没有附件时才显示
					needShowActionItem = (text == null || text.indexOf('\n') < 1)
							&& (attachments == null || attachments.isEmpty())
							&& (mediaFiles == null || mediaFiles.isEmpty());
				} else {
					needShowActionItem = false;
				}
			} else if ("122104".equals(categoryId)) {
				// This shows only when grabStatus is set and the sub status is "1".
				needShowActionItem = grabStatus && "1".equals(item.getSubStatus());
			} else if ("1002".equals(categoryId)) {
				// && binds tighter than ||, so the answer-flag check counts only together with
				// identity type "3". Any one of these shows the button on its own: a grab message,
				// the creator, a non-empty question JSON or any extension flag.
				needShowActionItem = isGrabMessage || StringUtils.isSame(myUserId, createUserId)
						|| !StringUtils.isEmpty(item.getQuestionJson())
						|| StringUtils.isSameString(String.valueOf(Constants.AnswerFlags.OWNER), item.getMsgJson())
						&& "3".equals(identityType)
						|| !StringUtils.isEmpty(item.getExtensionFlag());
			} else {
				needShowActionItem = false;
			}

			if (needShowActionItem) {
				final View button = getActionItemView(true);

				if (button == null) {
					return;
				}

                button.setVisibility(View.VISIBLE);
                button.setTag(item);
                button.setOnClickListener(onClickListener);
                TextView textView = getKeyView(true);
                if (textView == null) {
                    return;
                }

                // This background is set before the label is chosen. The 1033 branch replaces it
                // with the plain background for its disabled state.
                UIAction.setBackground(button, R.drawable.bg_card_action_item);
                // Branches that set the text themselves return early and skip the setText at the
                // end. Every other branch must assign textRes, and a few return without setting
                // any label.
                int textRes;
                if ("1006".equals(categoryId)) {
                    textRes = R.string.mark_read_msg;
                } else if ("1107".equals(categoryId)) {
                    textRes = R.string.action_message_relative;
                } else if ("1032".equals(categoryId)) {
                    String item_Json = item.getQuestionJson();
                    if (StringUtils.isEmpty(item_Json)) {
                        button.setVisibility(View.GONE);
                    }
                    // The button stays only for a questionnaire that meets all of these: it
                    // parses, is not yet joined, has an expiration date still in the future, and
                    // has at least one recipient whose first entry is not the current user.
                    QuestionInfo.Questionnaire questionnaire = QuestionInfo.Questionnaire.fromJson(item_Json);
                    if (questionnaire == null) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    if (questionnaire.isJoinFlag()) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    String due = questionnaire.getExpirationDate();
                    if (StringUtils.isEmpty(due)) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    Date date = new Date();
                    Date endDate = DateUtils.parseDate(context, due);
                    if (endDate == null || endDate.before(date)) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    List<MessageModel.MessageRecipient> list = item.getRecipients();
                    if (list == null || list.isEmpty()) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    MessageModel.MessageRecipient userRecipient = list.get(0);
                    if (userRecipient != null && StringUtils.isEqual(userRecipient.getUserId(), myUserId)) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    textRes = R.string.instant_encourage;
                } else if ("1040".equals(categoryId)) {
                    List items = item.getItems();
                    if (items == null || items.isEmpty()) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    if (StringUtils.isSame(item.getUserId(), myUserId)) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    // Only the first card item is read; its end time decides whether the meeting
                    // can still be joined.
                    MessageModel.CardItem cardItem = (MessageModel.CardItem) items.get(0);
                    if (cardItem == null) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    Date date = new Date();
                    Date endDate = DateUtils.parseDate(context, cardItem.getEndTime());
                    if (endDate == null || endDate.before(date)) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    int status = item.getRecipientStatus();
                    String answer = item.getAnswerContent();
                    // createUserId must be non-null here, since String.equals is called on it.
                    // Joining needs a non-empty answer equal to the OWNER flag as text. Recipient
                    // status 4 or 5 hides the button regardless.
                    boolean canJoin = !createUserId.equals(myUserId) && StringUtils.notEmpty(answer)
                            && String.valueOf(Constants.AnswerFlags.OWNER).equals(answer);
                    if (Integer.valueOf("4").intValue() == status || Integer.valueOf("5").intValue() == status || !canJoin) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    textRes = R.string.meeting_join_title;
                } else if ("1047".equals(categoryId) || "1069".equals(categoryId)) {
                    boolean answered = isQuestionAnswered(item);
                    if (isGrabMessage || answered) {
                        textRes = R.string.praxis_action_detail;
                    } else {
                        textRes = R.string.praxis_start_question;
                    }
                } else if ("1018".equals(categoryId) || "1013".equals(categoryId)) {
                    // The detail label goes to grab messages, identity "2", the creator, or a
                    // recipient already at OWNER status. Everyone else gets the start label.
                    if (isGrabMessage || "2".equals(identityType) || StringUtils.isSame(createUserId, myUserId)
                            || Constants.AnswerFlags.OWNER.intValue() == item.getRecipientStatus()) {
                        textRes = R.string.praxis_action_detail;
                    } else {
                        textRes = R.string.praxis_start_question;
                    }
                } else if ("1290".equals(categoryId)) {
                    // For grabbed messages the detail label is shown and the recipient check is
                    // skipped.
                    if (grabStatus) {
                        textView.setText(R.string.action_message_detail);
                        return;
                    }
                    List<MessageModel.MessageRecipient> list = item.getRecipients();
                    if (!Utility.notEmpty(list)) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    // 只有接收人自己才能反馈
                    boolean isRecipient = false;
                    // Each recipient must have a non-null user id, since equals is called on it.
                    for (MessageModel.MessageRecipient r : list) {
                        if (r.getUserId().equals(myUserId)) {
                            isRecipient = true;
                            break;
                        }
                    }
                    if (!isRecipient) {
                        return;
                    }
                    textRes = R.string.immediately_fellback;
                } else if ("1044".equals(categoryId)) {
                    int status = item.getRecipientStatus();
                    if (!isGrabMessage && !StringUtils.isSame(createUserId, myUserId)
                            && Constants.AnswerFlags.OWNER.intValue() != status) {
                        MessageContent content = item.getContent();
                        // Without content the date check is skipped and the encourage label is
                        // still shown.
                        if (content != null) {
                            String endDate = content.getEndDate();
                            if (StringUtils.isEmpty(endDate)) {
                                button.setVisibility(View.GONE);
                                return;
                            }
                            Date currentDate = new Date();
                            Date endDate2 = DateUtils.parseDate(context, endDate);
                            if (endDate2 == null || endDate2.before(currentDate)) {
                                button.setVisibility(View.GONE);
                                return;
                            }
                        }
                        textRes = R.string.instant_encourage;
                    } else {
                        textRes = R.string.already_encourage;
                    }
                } else if ("1004".equals(categoryId) || "1003".equals(categoryId) || "1064".equals(categoryId)
                        || "1062".equals(categoryId) || "1080".equals(categoryId) || "1079".equals(categoryId)
                        || "106501".equals(categoryId) || "1087".equals(categoryId) || "1095".equals(categoryId)
                        || "1106".equals(categoryId) || "1126".equals(categoryId) || "1128".equals(categoryId)
                        || "1109".equals(categoryId) || "116401".equals(categoryId) || "104901".equals(categoryId)
                        || "1123".equals(categoryId) || "1058".equals(categoryId) || "url".equals(item.getExtensionFlag())
                        || "1198".equals(categoryId) || "123701".equals(categoryId) || "121601".equals(categoryId)
                        || "1228".equals(categoryId) || "1248".equals(categoryId) || "124401".equals(categoryId)
                        || "1169".equals(categoryId) || CardTypeUtil.isSpecialType(categoryId)
                        || CardTypeUtil.isSpecialCard(categoryId, item) || "124201".equals(categoryId)
                        || "1096".equals(categoryId) || "1138".equals(categoryId) || "128302".equals(categoryId)
                        || "1233".equals(categoryId) || "1232".equals(categoryId) || "128401".equals(categoryId)
                        || "125201".equals(categoryId) || "128801".equals(categoryId) || "1245".equals(categoryId)
                        || "1193".equals(categoryId) || "1286".equals(categoryId) || "130701".equals(categoryId)
                        || "1127".equals(categoryId) || "1163".equals(categoryId) || "131601".equals(categoryId)
                        || "132501".equals(categoryId) || "131501".equals(categoryId) || "1312".equals(categoryId)
                        || "1326".equals(categoryId) || "1313".equals(categoryId)) {
                    textRes = R.string.action_message_detail;
                } else if ("1181".equals(categoryId)) {
                    textRes = R.string.read_model_essay_now;
                } else if ("1186".equals(categoryId)) {
                    String msgJson = item.getMsgJson();
                    String answer = item.getAnswerContent();
                    if (!StringUtils.notEmpty(msgJson)) {
                        return;
                    }
                    MessageContent content = JsonUtils.getGson().fromJson(msgJson, MessageContent.class);
                    Message.AnswerData answerData = null;
                    if (StringUtils.notEmpty(answer)) {
                        answerData = Message.AnswerData.fromJson(answer);
                    }
                    // Answer mode "1" means checking is required. The label defaults to "check
                    // answer" and changes only for a viewer who is not the creator, not grabbing
                    // and not identity "2".
                    boolean needCheck = "1".equals(content.getAnswerMode());
                    boolean submitted = Constants.AnswerFlags.OWNER.intValue() == item.getRecipientStatus();
                    int actionRes = R.string.recitation_action_check_answer;
                    if (needCheck) {
                        if (!"2".equals(identityType) && !grabStatus && !StringUtils.isSame(createUserId, myUserId)) {
                            // For identity "3" with answer data, the submit label appears while
                            // the approvals are not all passed. The exception is when there are no
                            // receivers and the answer is already submitted.
                            if ("3".equals(identityType) && answerData != null) {
                                List<MessageReceiver> receivers = answerData.getReceivers();
                                if ((!Utility.isEmpty(receivers) || !submitted) && !allApprovalsPassed(receivers)) {
                                    actionRes = R.string.recitation_submit_title;
                                }
                            } else if (!submitted) {
                                actionRes = R.string.recitation_submit_title;
                            }
                        }
                    } else {
                        String questionJson = item.getQuestionJson();
                        // This reads as (not identity "2", not grabbed and not the creator) or a
                        // non-empty question JSON. On that path an empty question JSON hides the
                        // whole footer, not only the button.
                        if (!"2".equals(identityType) && !grabStatus && !StringUtils.isSame(createUserId, myUserId)
                                || !StringUtils.isEmpty(questionJson)) {
                            if (!StringUtils.notEmpty(questionJson)) {
                                footerContainerView.setVisibility(View.GONE);
                                return;
                            }
                            actionRes = R.string.recitation_check_recite_score;
                        } else {
                            actionRes = R.string.recitation_publish_recite_score;
                        }
                    }
                    textView.setText(actionRes);
                    return;
                } else if ("1255".equals(categoryId) || "1257".equals(categoryId)) {
                    int status = item.getRecipientStatus();
                    String text;
                    // status is boxed for equals, which compares the int values. MEMBER status
                    // gets the clock or relay label and OWNER the detail label. Any other status
                    // shows the answer text, or an empty string when it is null.
                    if (!Constants.AnswerFlags.MEMBER.equals(status)) {
                        text = Constants.AnswerFlags.OWNER.equals(Integer.valueOf(status))
                                ? context.getString(R.string.action_message_detail)
                                : StringUtils.nullToEmpty(item.getAnswerContent());
                    } else {
                        text = context.getString("1255".equals(categoryId)
                                ? R.string.immediately_clock
                                : R.string.immediately_relay);
                    }
                    textView.setText(text);
                    return;
                } else if ("1260".equals(categoryId)) {
                    int status = item.getRecipientStatus();
                    String text;
                    if (Constants.AnswerFlags.MEMBER.equals(status)) {
                        text = context.getString(R.string.immediately_fellback);
                    } else if (!Constants.AnswerFlags.OWNER.equals(status) && (!"3".equals(identityType) || status != 2)) {
                        text = context.getString(R.string.feedback_count_fmt,
                                StringUtils.nullToEmpty(item.getAnswerContent()));
                    } else {
                        text = context.getString(R.string.action_message_detail);
                    }
                    textView.setText(text);
                    return;
                } else if ("1187".equals(categoryId)) {
                    // The renderer receives this holder and sets the action label itself.
                    CardActionRenderer.bindAction(context, this, item, identityType, grabStatus);
                    return;
                } else if ("1067".equals(categoryId)) {
                    OnlineCardRenderer.bindAction(context, this, item, identityType, grabStatus);
                    return;
                } else if ("1208".equals(categoryId)) {
                    boolean submitted = Constants.AnswerFlags.OWNER.intValue() == item.getRecipientStatus();
                    if (!isGrabMessage && !submitted && !"2".equals(identityType) && !StringUtils.isSame(createUserId, myUserId)) {
                        textRes = R.string.dictate_immediately;
                    } else {
                        textRes = R.string.action_message_detail;
                    }
                } else if ("1192".equals(categoryId)) {
                    textRes = R.string.summary_evaluation_action;
                } else if ("1094".equals(categoryId)) {
                    String msgJson = item.getMsgJson();
                    if (StringUtils.isEmpty(msgJson)) {
                        // The whole footer container is hidden, not just the action button, when
                        // there is no price to quote.
                        footerContainerView.setVisibility(View.GONE);
                        return;
                    }
                    BorrowedGoodsData goodsData = BorrowedGoodsData.parse(msgJson);
                    if (goodsData == null || goodsData.getPrice() == null) {
                        footerContainerView.setVisibility(View.GONE);
                        return;
                    }
                    textView.setText(context.getString(R.string.quoted_price_scheme_fmt, String.valueOf(goodsData.getPrice())));
                    return;
                } else if ("1033".equals(categoryId)) {
                    // Non-creators and expired cards without a deadline get a greyed, unclickable
                    // "not signed out" or "not off work" label. With a deadline the button is
                    // hidden instead.
                    if (!StringUtils.isSame(item.getUserId(), myUserId) || DateUtils.isExpired(context, item.getTimeText())) {
                        if (StringUtils.isEmpty(item.getDeadline())) {
                            textView.setText("1".equals(item.getExtensionFlag())
                                    ? R.string.un_come_off_work
                                    : R.string.un_sign_out);
                            textView.setTextColor(context.getResources().getColor(R.color.second_text_color));
                            UIAction.setBackground(button, R.drawable.bg_card_action_item_normal);
                            button.setOnClickListener(null);
                            return;
                        }
                        button.setVisibility(View.GONE);
                        return;
                    }
                    // Extension flag "1" switches the sign-out labels to the off-work pair.
                    textRes = "1".equals(item.getExtensionFlag()) ? R.string.come_off_work : R.string.sign_out;
                } else if ("1002".equals(categoryId)) {
                    // A "1067" or "1002" value in either the extension flag or the org id marks
                    // the online homework case. Only the extension flag picks between the
                    // image-text and recite labels.
                    if (!StringUtils.isEmpty(item.getExtensionFlag()) && ("1067".equals(item.getExtensionFlag()) ||
                            "1002".equals(item.getExtensionFlag())) ||
                            (!StringUtils.isEmpty(item.getOrgId()) && ("1067".equals(item.getOrgId()) ||
                                    "1002".equals(item.getOrgId())))) {
                        boolean isRead = Constants.AnswerFlags.OWNER.intValue() == item.getRecipientStatus();
                        if (!isGrabMessage && !"2".equals(identityType) && !StringUtils.isSame(createUserId, myUserId) && !isRead) {
                            textRes = "1067".equals(item.getExtensionFlag())
                                    ? R.string.home_work_online_img_text
                                    : R.string.home_work_online_recite;
                        } else {
                            textRes = R.string.recite_action;
                        }
                    } else if (StringUtils.isEmpty(item.getQuestionJson())) {
                        textRes = R.string.publish_home_work_grade;
                    } else {
                        textRes = R.string.home_work_grade;
                    }
                } else if ("1059".equals(categoryId)) {
                    boolean hasCome = Constants.AnswerFlags.OWNER.intValue() == item.getRecipientStatus();
                    if (!isGrabMessage && !StringUtils.isSame(createUserId, myUserId) && !hasCome && !"2".equals(identityType)) {
                        textRes = R.string.action_start_recite;
                    } else {
                        textRes = R.string.recite_detail;
                    }
                } else if ("1075".equals(categoryId)) {
                    boolean hasCome = Constants.AnswerFlags.OWNER.intValue() == item.getRecipientStatus();
                    if (!isGrabMessage && !StringUtils.isSame(createUserId, myUserId) && !hasCome && !"2".equals(identityType)) {
                        textRes = R.string.action_start_voice;
                    } else {
                        textRes = R.string.action_message_detail;
                    }
                } else if ("1073".equals(categoryId) || "1269".equals(categoryId)) {
                    textRes = R.string.vc_lib_message_action_join_title;
                } else if ("1077".equals(categoryId)) {
                    // For 1077 the first chain shows the button only when content is non-null, and
                    // this call relies on that.
                    if ("2".equals(item.getContent().getMode())) {
                        String subStatus = item.getSubStatus();
                        textRes = "6".equals(subStatus)
                                ? R.string.vr_class_ended
                                : "3".equals(subStatus)
                                ? R.string.vr_class_living
                                : R.string.vr_class_not_start;
                    } else {
                        textRes = R.string.vr_class_view_video;
                    }
                } else if ("1089".equals(categoryId) || "1093".equals(categoryId)) {
                    textRes = R.string.view_book_read_task_detail;
                } else if ("1083".equals(categoryId) || "1082".equals(categoryId) || "1098".equals(categoryId)) {
                    textRes = R.string.edit_visit_content;
                } else if ("1119".equals(categoryId)) {
                    textRes = R.string.edit_server_content;
                } else if ("1120".equals(categoryId)) {
                    MessageContent.parse(item.getMsgJson());
                    textRes = R.string.publish_add_commuter;
                } else if ("1129".equals(categoryId)) {
                    if (!isGrabMessage && !grabStatus && !StringUtils.isSame(item.getUserId(), myUserId)
                            && item.getRecipientStatus() != Constants.AnswerFlags.OWNER.intValue()) {
                        textRes = R.string.submit_task_child_title;
                    } else {
                        textRes = R.string.action_message_detail;
                    }
                } else if ("1005".equals(categoryId) || "126401".equals(categoryId) || "114401".equals(categoryId)) {
                    textRes = R.string.publish_evaluate_content_title;
                } else if ("1136".equals(categoryId)) {
                    textView.setText(R.string.action_message_detail);
                    return;
                } else if ("114301".equals(categoryId) || "1122".equals(categoryId)) {
                    textView.setText(R.string.action_message_detail);
                    return;
                } else if ("1196".equals(categoryId)) {
                    // 每人只能评价一次
                    int status = item.getRecipientStatus();
                    // Status 1 or a source tag of "5" shows the detail label. Any status other
                    // than 0 hides the button, so only status 0 can start an assessment.
                    if (status == Integer.valueOf("1").intValue() ||
                            (!StringUtils.isEmpty(sourceTag) && "5".equals(sourceTag))) {
                        textView.setText(R.string.action_message_detail);
                        return;
                    }
                    if (status != 0) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    textRes = R.string.student_assess_action;
                } else if ("108501".equals(categoryId)) {
                    textView.setText(R.string.action_message_detail);
                    return;
                } else if ("1152".equals(categoryId) || "1153".equals(categoryId) || "1155".equals(categoryId)
                        || "1170".equals(categoryId) || "121301".equals(categoryId)) {
                    textRes = R.string.action_message_detail;
                } else if ("1178".equals(categoryId)) {
                    String answer = item.getAnswerContent();
                    int visibility;
                    // Answer "2" hides only the key text view; the button itself stays visible.
                    if (answer != null && answer.equals("1")) {
                        textView.setText(R.string.action_message_detail);
                        visibility = View.VISIBLE;
                    } else if (answer != null && answer.equals("2")) {
                        visibility = View.GONE;
                    } else {
                        textView.setText(R.string.teacher_appraisal_start_appraisal);
                        visibility = View.VISIBLE;
                    }
                    textView.setVisibility(visibility);
                    return;
                } else if ("1185".equals(categoryId)) {
                    String deadline = item.getDeadline();
                    if (StringUtils.isEmpty(deadline)) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    // This parses date and time, unlike the date-only parse used by the other
                    // branches. A past or unparseable deadline hides the button.
                    Date dateEnd = DateUtils.parseDateTime(context, deadline);
                    if (dateEnd == null) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    if (dateEnd.before(new Date())) {
                        button.setVisibility(View.GONE);
                        return;
                    }
                    // Recipient status 1 offers cancel; any other status offers sign-up.
                    textView.setText(item.getRecipientStatus() == Integer.valueOf("1").intValue()
                            ? R.string.notice_board_cancel
                            : R.string.notice_board_sign);
                    return;
                } else if ("120601".equals(categoryId)) {
                    textRes = StringUtils.isEmpty(item.getDeadline())
                            ? R.string.bid_new_client
                            : R.string.bid_client_detail;
                } else if ("120602".equals(categoryId)) {
                    textRes = StringUtils.isEmpty(item.getDeadline())
                            ? R.string.bid_new_agent
                            : R.string.bid_agent_detail;
                } else if ("122104".equals(categoryId)) {
                    textRes = R.string.back_room_action_text;
                } else if ("122001".equals(categoryId) || "121901".equals(categoryId)) {
                    List<MessageModel.MessageRecipient> list = item.getRecipients();
                    if (Utility.notEmpty(list)) {
                        // This compares against the logged-in user from UserInfo, not myUserId.
                        // The loop only ever sets GONE, so one recipient who is not that user
                        // keeps the button hidden even if another recipient matches.
                        String userId = UserInfo.getInstance().getUserId();
                        for (MessageModel.MessageRecipient r : list) {
                            String r_userId = r.getUserId();
                            if (StringUtils.isEmpty(userId) || !userId.equals(r_userId)) {
                                button.setVisibility(View.GONE);
                            } else {
                                textView.setText(R.string.back_room_action_text);
                            }
                        }
                    }
                    return;
                } else if ("1265".equals(categoryId)) {
                    textRes = R.string.action_message_detail;
                } else if ("123703".equals(categoryId)) {
                    textView.setText(!"2".equals(item.getSubStatus()) && !grabStatus
                            ? R.string.appeal_hint
                            : R.string.action_message_detail);
                    return;
                } else if ("1324".equals(categoryId)) {
                    // The print status is display-only, so the click listener is removed. An
                    // unknown flag returns and leaves the existing text.
                    button.setOnClickListener(null);
                    String status = item.getExtensionFlag();
                    if ("-1".equals(status)) {
                        textRes = R.string.cloud_print_stauts_pared;
                    } else if ("0".equals(status)) {
                        textRes = R.string.cloud_print_stauts_pring;
                    } else if ("1".equals(status)) {
                        textRes = R.string.cloud_print_stauts_completed;
                    } else return;
                } else if ("1055".equals(categoryId)) {
                    String msgJson = item.getMsgJson();
                    MessageContent mc;
                    int result;
                    // A missing or unparseable score counts as 0, which sends non-creators down
                    // the enroll path.
                    if (StringUtils.notEmpty(msgJson) && (mc = MessageContent.parse(msgJson)) != null && mc.getScore() != null) {
                        result = mc.getScore();
                    } else {
                        result = 0;
                    }
                    if (!StringUtils.isSameString(myUserId, createUserId) && !StringUtils.isSame(String.valueOf(result), "1")) {
                        // 不是发布人 && 未审核或审核不通过, 则显示报名
                        int status = item.getRecipientStatus();
                        textRes = Constants.AnswerFlags.OWNER.intValue() == status
                                ? R.string.publish_enter_action_has_enroll
                                : R.string.publish_enter_action_un_enroll;
                    } else {
                        // 发布人显示查看结果
                        textRes = R.string.publish_enter_action_check_result;
                    }
                } else {
                    // 我的报名/取消报名
                    int status = item.getRecipientStatus();
                    // MEMBER status shows "my enroll" and OWNER shows cancel. Any other status
                    // returns and leaves the existing text.
                    if (Constants.AnswerFlags.MEMBER.intValue() == status) {
                        textRes = R.string.my_enroll_title;
                    } else if (Constants.AnswerFlags.OWNER.intValue() == status) {
                        textRes = R.string.cancel_enroll_title;
                    } else {
                        return;
                    }
                }
                textView.setText(textRes);
			} else {
				View actionItem;
				// When no action applies but the card is expanded, an attachment described by the
				// info JSON fills the action slot, with its name as the key text.
				if (expanded) {
					actionItem = getActionItemView(true);
					if (actionItem == null) {
						return;
					}

					String attachmentInfojson = item.getInfoJson();
					if (!StringUtils.isEmpty(attachmentInfojson)) {
						MessageModel.CardAttachment attachment = MessageModel.CardAttachment.parse(attachmentInfojson);
						// An info JSON that fails to parse hides the item. An empty one falls
						// through to the hide below.
						if (attachment == null) {
							actionItem.setVisibility(View.GONE);
							return;
						}
						actionItem.setVisibility(View.VISIBLE);
						actionItem.setTag(item);
						actionItem.setOnClickListener(onClickListener);
						TextView name = (TextView) actionItem.findViewById(R.id.key);
						name.setText(StringUtils.nullToEmpty(attachment.name));
						return;
					}
				} else {
					actionItem = getActionItemView(false);
					if (actionItem == null) {
						return;
					}
				}

				// This is reached when the card is collapsed, or expanded without info JSON.
				actionItem.setVisibility(View.GONE);
			}

			return;
		} while (false);

		View actionItem = getActionItemView(false);
		if (actionItem != null) {
            actionItem.setVisibility(View.GONE);
        }
	}

}
