/*
 * Holds one album's display and selection state: its name, path, file count, byte volume, cover
 * file, selection flags and child file lists. Both constructors start with selectState 0 and
 * doQuery false, and they set the cover through setCover. setDoQuery(true) makes sure
 * childFileList is non-null, so code that then fills the list can rely on it existing. Every other
 * member is a plain getter or setter with no checks.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.model;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册模型
 */
public class AlbumDirectory {
    // 相册的名称
    private String dirName;
    /**
     * Only the four-argument constructor or setDirPath sets this. After the three-argument
     * constructor it stays null.
     */
    private String dirPath;

    // 相册中的文件数
    private int dirSize;
    /**
     * Neither constructor sets this, so it stays 0 until setDirVolume is called.
     */
    private long dirVolume;
    // 封面所对应的文件
    private FileBase cover;
    // 是否选择了这个相册
    private boolean isSelected=false;
    /**
     * 相册子目录的文件列表
     */
    private List<FileBase> childFileList;

    /**
     * 相册子目录，用于显示缩略图用
     */
    private List<FileBase> childThumbnailList;

    // 文件夹下是否全选的标志
    private int selectState;

    // 文件夹下部分选择的数量
    private int partSelectSize;

    // 是否处于查询状态
    private boolean doQuery;

    /**
     * Leaves dirPath null and dirVolume 0, and sets the cover through setCover like the other
     * constructor.
     */
    public AlbumDirectory(String dirName, int dirSize,FileBase cover) {
        this.dirName = dirName;
        this.dirSize = dirSize;
        setCover(cover);
        this.selectState = 0;
        this.doQuery = false;
    }

    public AlbumDirectory(String dirName, int dirSize,String dirPath,FileBase cover) {
        this.dirName = dirName;
        this.dirSize = dirSize;
        this.dirPath = dirPath;
        setCover(cover);
        this.selectState = 0;
        this.doQuery = false;
    }
    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public long getDirVolume() {
        return dirVolume;
    }

    public void setDirVolume(long dirVolume) {
        this.dirVolume = dirVolume;
    }

    public int getPartSelectSize() {
        return partSelectSize;
    }

    public void setPartSelectSize(int partSelectSize) {
        this.partSelectSize = partSelectSize;
    }

    public int getSelectState() {
        return selectState;
    }

    public void setSelectState(int selectState) {
        this.selectState = selectState;
    }

    public boolean isDoQuery() {
        return doQuery;
    }

    /**
     * Turning the query on creates an empty list only when none exists, and an existing list is
     * kept. Turning it off leaves childFileList as it is and does not clear it.
     */
    public void setDoQuery(boolean doQuery) {
        this.doQuery = doQuery;
        if (this.doQuery && childFileList == null) {
            childFileList = new ArrayList<FileBase>();
        }
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public int getDirSize() {
        return dirSize;
    }

    public void setDirSize(int dirSize) {
        this.dirSize = dirSize;
    }

    /**
     * Adds num with no range check, so a negative num shrinks the count: 10 plus -3 gives 7. An
     * int sum past its maximum wraps around.
     */
    public void addDirSize(int num){
        this.dirSize += num;
    }
    public FileBase getCover() {
        return cover;
    }

    public void setCover(FileBase cover) {
        this.cover = cover;

    }

    /**
     * Returns null until setDoQuery(true) or setChildFileList has supplied a list.
     */
    public List<FileBase> getChildFileList() {
        return childFileList;
    }

    public void setChildFileList(List<FileBase> childFileList) {
        this.childFileList = childFileList;
    }

    public List<FileBase> getChildThumbnailList() {
        return childThumbnailList;
    }

    public void setChildThumbnailList(List<FileBase> childThumbnailList) {
        this.childThumbnailList = childThumbnailList;
    }

    /**
     * The text covers only name, size, cover, selection and path. dirVolume, selectState,
     * partSelectSize, doQuery and both child lists are left out.
     */
    @Override
    public String toString() {
        return "AlbumDirectory{" +
                "dirName='" + dirName + '\'' +
                ", dirSize=" + dirSize +
                ", cover=" + cover +
                ", isSelected=" + isSelected +
                ", dirPath='" + dirPath + '\'' +
                '}';
    }
}
