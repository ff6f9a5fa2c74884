/*
 * A vertical list of attached files: each row shows an icon chosen from the file extension, the
 * file name, a formatted size and an optional delete button. setDataList keeps the caller's list
 * and binds it to an adapter that is created once. A tap on a row's delete button reaches onClick
 * through the button's tag. onClick removes that FileInfo from the same list, tells the delete
 * listener and refreshes the rows. setDeletedEnable only matters if it is called before the first
 * setDataList, because the adapter keeps the click listener it was built with.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.file.FileSelection.FileInfo;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ExtendListView;

import java.util.List;

public class MessageFileListView extends ExtendListView implements View.OnClickListener {

	/**
	 * Built lazily by getFileAdapter and reused for every later setDataList and delete.
	 */
	private FileAdapter fileAdapter;
	/**
	 * The caller's list itself, not a copy, so deletions made here also shrink the caller's list.
	 */
	private List<FileInfo> fileInfos;
	FileDeleteListener deleteListener;
	private Context context;
	private boolean deletedEnable=true;
	public interface FileDeleteListener{
		void onFileDelete(FileInfo fileInfo);
	}

	public MessageFileListView(Context context) {
		super(context);
		this.context  =context;
	}

	public MessageFileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context  =context;

	}

	public MessageFileListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context  =context;
	}

	/**
	 * deletedEnable is read only when the adapter is first built. Passing null instead of this
	 * makes every row hide its delete button.
	 */
	private FileAdapter getFileAdapter() {
		if (fileAdapter == null) {
			if(deletedEnable) {
				fileAdapter = new FileAdapter(context, this);
			}else{
				fileAdapter = new FileAdapter(context, null);
			}
		}
		return fileAdapter;
	}

    public List<FileInfo> getFileInfos() {
        return fileInfos;
    }

    @Override
	public void onClick(View v) {
		// The tag is the FileInfo that getItemView stored on this row's delete button.
		if (v.getId() == R.id.del) {
			FileInfo file = (FileInfo) v.getTag();
			if (file == null)
				return;
			if (fileInfos == null)
				return;
			// The listener is called after removal, so it sees the list without the file. If the
			// item is not found, remove does nothing but the listener still fires.
			fileInfos.remove(file);
            if (deleteListener!=null){
                deleteListener.onFileDelete(file);
            }
			FileAdapter adapter = getFileAdapter();
			adapter.setData(fileInfos);
			adapter.notifyDataSetChanged();
		}
	}

	public void setDataList(List<FileInfo> result) {
		fileInfos = result;
		FileAdapter adapter = getFileAdapter();
        // setAdapter runs on every call, so the list rebinds even though the adapter instance is
        // the same.
        setAdapter(adapter);
		adapter.setData(fileInfos);
		adapter.notifyDataSetChanged();
	}

	private class FileAdapter extends BaseListAdapter<FileInfo> {

		private View.OnClickListener clickListener;

		public FileAdapter(Context context, View.OnClickListener clickListener) {
			super(context);
			this.clickListener = clickListener;
		}

		public class ViewHolder {
			ImageView icon;
			TextView title;
			TextView size;
			ImageView deleteButton;
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getInflater().inflate(R.layout.publish_message_file_item, parent,false);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.del);
				// Whether the delete button shows is fixed when a row is inflated. Recycled rows
				// keep that choice.
				if (clickListener != null) {
					holder.deleteButton.setOnClickListener(clickListener);
				} else {
					holder.deleteButton.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FileInfo file = getItem(position);
			String extName = Utility.getFileExtension(file.getFileName());
			holder.icon.setImageResource(Utility.getFileIconRes(extName));
			holder.title.setText(file.getFileName());
			String sizeValue = null;
			// Size is a byte count held as a string. It must be decimal digits for Long.parseLong.
			// If it is empty, the size text is hidden.
			if (!StringUtils.isEmpty(file.getFileSize())) {
				sizeValue = Utility.formatFileSize(Long.parseLong(file.getFileSize()));
			}

			if (StringUtils.isEmpty(sizeValue)) {
				holder.size.setVisibility(View.GONE);
			} else {
				holder.size.setText(StringUtils.nullToEmpty(sizeValue));
				holder.size.setVisibility(View.VISIBLE);
			}

			// The tag is reset on every bind because recycled rows move to other positions, and
			// onClick relies on it matching the row shown.
			holder.deleteButton.setTag(file);
			return convertView;
		}
	}

	public void setDeletedEnable(boolean deletedEnable) {
		this.deletedEnable = deletedEnable;
	}

	public void setFileDeleteEvent(FileDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}
}
