package com.chinamobile.mcloud.sdk.common.event;

import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import java.util.List;

/**
 * What the picture detail screen starts from: the pictures, the one shown, how many are selected and where they go.
 */
public class PicDetailUploadActivityParamEvent {
    public List<PictureInfoBean> pictureInfoBeanList;
    public int currentPosition;
    public int selectCount;
    public UploadFileParam mUploadFileParam;
    public ChooseFilePathEvent chooseFilePathEvent;
}
