/*
 * Response holding a questionnaire and a participant's questionnaire data, along with the nested
 * types they use. Questionnaire holds a list of Question, and each Question holds a list of
 * Option. MapInfo and MapPointInfo describe a map location and travel through Android Parcels.
 * JSON conversion goes through JsonUtils.getGson: the Questionnaire, Question and Option helpers
 * print any exception and return null, while MapInfo's helpers let exceptions reach the caller.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.logic.file.FileSelection.FileInfo;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.utils.JsonUtils;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class QuestionInfo extends BaseResp {

    /**
     * 问卷调查信息。
     */
    public Questionnaire questionnaire;
    /**
     * 问卷调查用户信息
     */
    public Questionnaire participant;

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    /**
     * participant reuses the Questionnaire type, so per-user values such as score and joinFlag are
     * read through the same accessors as the questionnaire itself.
     */
    public void setParticipant(Questionnaire participant) {
        this.participant = participant;
    }

    public void setQuestionnaire(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
    }

    /**
     * 地位地点信息。
     */
    public static class MapInfo implements Parcelable {

        /**
         * 地理坐标点。
         */
        public MapPointInfo point;

        /**
         * 地址名称。
         */
        public String address;
        /**
         * 地址详细地址
         */
        public String title;

        /**
         * Set only through setPosition and carried through the Parcel next to point; this class
         * offers no getter for it.
         */
        private LatLng mPosition;

        public void setPosition(LatLng position) {
            mPosition = position;
        }

        public MapInfo() {
        }

        /**
         * Reads in the order writeToParcel writes: point, address, title, position, isSchool,
         * userName, avatar. Changing one side without the other shifts every later field.
         */
        protected MapInfo(Parcel in) {
            point = in.readParcelable(MapPointInfo.class.getClassLoader());
            address = in.readString();
            title = in.readString();
            mPosition = in.readParcelable(LatLng.class.getClassLoader());
            // readValue pairs with writeValue, which records a type tag, so a null isSchool comes
            // back as null rather than false.
            isSchool = (Boolean) in.readValue(Boolean.class.getClassLoader());
            userName = in.readString();
            avatar = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(point, flags);
            dest.writeString(address);
            dest.writeString(title);
            // A null point or position is written as a null marker and read back as null.
            dest.writeParcelable(mPosition, flags);
            dest.writeValue(isSchool);
            dest.writeString(userName);
            dest.writeString(avatar);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MapInfo> CREATOR = new Creator<MapInfo>() {
            @Override
            public MapInfo createFromParcel(Parcel in) {
                return new MapInfo(in);
            }

            @Override
            public MapInfo[] newArray(int size) {
                return new MapInfo[size];
            }
        };

        /**
         * Has no try/catch, unlike Questionnaire.toJson, so a Gson failure propagates to the
         * caller.
         */
        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }

        /**
         * Malformed JSON makes Gson throw here rather than return null; a null string gives null.
         */
        public static MapInfo fromJson(String json) {
            return JsonUtils.getGson().fromJson(json, MapInfo.class);
        }

        /**
         * 是不是当前学校
         */
        public Boolean isSchool;
        /**
         * 用户名称
         */
        public String userName;
        /**
         * 用户头像
         */
        public String avatar;
    }

    /**
     * 地理坐标点。
     */
    public static class MapPointInfo implements Parcelable {

        /**
         * 经度
         */
        public Double lng;

        /**
         * 纬度
         */
        public Double lat;

        public MapPointInfo() {
        }

        /**
         * Reads lng before lat, matching writeToParcel; readValue keeps an unset coordinate as
         * null instead of 0.0.
         */
        protected MapPointInfo(Parcel in) {
            lng = (Double) in.readValue(Double.class.getClassLoader());
            lat = (Double) in.readValue(Double.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes lng then lat; writeValue stores a type tag before each value, so null
            // coordinates survive the trip.
            dest.writeValue(lng);
            dest.writeValue(lat);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MapPointInfo> CREATOR = new Creator<MapPointInfo>() {
            @Override
            public MapPointInfo createFromParcel(Parcel in) {
                return new MapPointInfo(in);
            }

            @Override
            public MapPointInfo[] newArray(int size) {
                return new MapPointInfo[size];
            }
        };
    }

    /**
     * 问卷调查信息。
     */
    public static class Questionnaire {
        private String expirationDate;

        /**
         * getQuestions returns this list itself, so changes made through it affect this
         * questionnaire.
         */
        private List<Question> questions;

        private String title;

        private Long id;

        private String userId;

        public Long targetId;

        /**
         * anonymous and isAnonymous are separate fields: setAnonymous writes this one, while
         * getIsAnonymous reads isAnonymous, so a value set here is not seen by that getter.
         */
        public Integer anonymous;

        public Boolean display;

        private Integer joinCount;

        private Integer answerCount;

        private String explain;
        /**
         *当前用户是不是创建者
         */
        private Boolean isCreator;
        /**
         *当前用户是否参与调查
         */
        private Boolean joinFlag;
        /**
         *是否匿名
         */
        private Integer isAnonymous;
        /**
         *当前用户总得分
         */
        private Integer score;
        /**
         * fullScore has a getter; correntCount and totalQuestionCount have no accessor in this
         * class.
         */
        private Integer fullScore;
        private Integer correntCount;
        private Integer totalQuestionCount;
        private Long msgId;
        /**
         * isCreator may be null, so unboxing the result directly throws; joinFlag instead goes
         * through isJoinFlag, which maps null to false.
         */
        public Boolean getIsCreator() {
            return isCreator;
        }

        public void setAnonymous(Integer anonymous) {
            this.anonymous = anonymous;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setExpirationDate(String expirationDate) {
            this.expirationDate = expirationDate;
        }

        public void setQuestions(List<Question> questions) {
            this.questions = questions;
        }

        /**
         * Reports whether display was set at all, not its value: a display of false still gives
         * true, and only null gives false.
         */
        public Boolean hasDisplay() {
            return display != null;
        }

        public void setIsAnonymous(Integer isAnonymous) {
            this.isAnonymous = isAnonymous;
        }

        public void setMsgId(Long msgId) {
            this.msgId = msgId;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public String getExpirationDate() {
            return expirationDate;
        }

        public void setTargetId(Long targetId) {
            this.targetId = targetId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getExplain() {
            return explain;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public Integer getFullScore() {
            return fullScore;
        }

        public Long getId() {
            return id;
        }

        public Integer getIsAnonymous() {
            // A null isAnonymous maps to 0, so callers see the same result for an absent value and
            // for 0.
            return isAnonymous == null ? 0 : isAnonymous;
        }

        public int getJoinCount() {
            // Null becomes 0. Otherwise the value goes through String.valueOf and Integer.parseInt
            // and comes back unchanged; for example, 12 becomes "12" and then 12.
            return joinCount == null ? 0 : Integer.parseInt(String.valueOf(joinCount));
        }

        public Long getMsgId() {
            return msgId;
        }

        public List<Question> getQuestions() {
            return questions;
        }

        public Integer getScore() {
            return score;
        }

        public String getTitle() {
            return title;
        }

        public boolean isJoinFlag() {
            // Null becomes false. Otherwise String.valueOf gives "true" or "false", and
            // parseBoolean turns it back into the same value.
            return joinFlag == null ? false : Boolean.parseBoolean(String.valueOf(joinFlag));
        }

        public String toJson() {
            // Any serialization error is printed and null is returned, so callers must check for
            // null before using the result.
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public static Questionnaire fromJson(String json) {
            // Malformed JSON is printed and yields null, and a null input also yields null, so
            // every caller must check the result.
            try {
                return JsonUtils.getGson().fromJson(json, Questionnaire.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private String deadline;
        private String endTime;
        /**
         * encouraged is a primitive boolean, so it reads false when no value was set; deadline has
         * only a getter here.
         */
        private boolean encouraged;

        public String getDeadline() {
            return deadline;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public boolean isEncouraged() {
            return encouraged;
        }
    }

    /**
     * 问题数据。
     */
    public static class Question {

        private String content;

        private List<Media> medias;

        private String optionId;

        private List<Option> options;

        private Long id;

        public String remark;

        private String title;

        private String type;

        private Integer score;

        /**
         * selfAppraisalScore and joinCount have getters only; isCorrect, questionId and
         * questionnaireId have no accessors in this class.
         */
        private Integer selfAppraisalScore;

        private Integer joinCount;

        private String isCorrect;

        private Long questionId;

        private Long questionnaireId;

        /**
         * 默认选择哪个
         */
        public Long defaultId;
        /**
         * 参与人数
         */
        public Integer participanCount;

        /**
         * avgScore is a boxed Double declared below; it may be null when no value was set.
         */
        public Double getAvgScore() {
            return avgScore;
        }

        /**
         * 平均得分
         */
        private Double avgScore;

        /**
         * chartType and isDefault are public Integers with no accessors, read and written
         * directly.
         */
        public Integer chartType;
        /**
         * 是否默认选中
         */
        public Integer isDefault;



        /**
         * 选择
         */
        public Boolean select;
        /**
         * 选择图片
         */
        public List<Image> selectImages;
        /**
         * 选择附件
         */
        public List<FileInfo> selectFiles;

        /**
         * 判断对错
         */
        private String selected;

        /**
         * 备注
         */
        public List<Media> answerMedias;

        public static Question fromJson(String json) {
            // Returns null after printing the stack trace when Gson fails, and null for a null
            // input.
            try {
                return JsonUtils.getGson().fromJson(json, Question.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void setScore(Integer score) {
            this.score = score;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setMedias(List<Media> medias) {
            this.medias = medias;
        }

        public String getContent() {
            return content;
        }

        public void setOptions(List<Option> options) {
            this.options = options;
        }

        public void setOptionId(String optionId) {
            this.optionId = optionId;
        }

        public Long getId() {
            return id;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        /**
         * Returns joinCount as is, so it can be null here, unlike Option.getJoinCount, which maps
         * null to 0.
         */
        public Integer getJoinCount() {
            return joinCount;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<Media> getMedias() {
            return medias;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<Option> getOptions() {
            return options;
        }

        public Integer getScore() {
            // Null maps to 0, unlike Questionnaire.getScore, which returns the stored value and
            // can return null.
            return score == null ? 0 : score;
        }

        public Integer getSelfAppraisalScore() {
            return selfAppraisalScore;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String toJson() {
            // On an error the stack trace is printed and null is returned instead of a JSON
            // string.
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 选项数据。
     */
    public static class Option {
        private String content;
        private List<Media> medias;
        private Long questionId;
        private Long id;
        private String remark;
        private Integer endValue;
        private String numeralOrder;
        private String percentage;
        private Integer joinCount;
        private Integer proportion;
        /**
         * isCorrent is an Integer and getIsCorrent returns it unchanged, so it may be null.
         */
        private Integer isCorrent;
        private String serialNumber;
        private Integer startValue;
        private String type;
        private String unit;
        private Integer score;
        /**
         * selected is a Boolean with three states: true, false, and null when never set.
         */
        private Boolean selected;
        /**
         * percent is a public String separate from the private percentage field; this class does
         * not keep the two in step.
         */
        public String percent;
        private String answerContent;
        public List<Media> answerMedias;
        /**
         * 显示图片
         */
        private ArrayList<Image> images;
        /**
         * images is an ArrayList while fileInfos is a List; getFiles and setFiles share fileInfos.
         */
        private List<FileInfo> fileInfos;

        public Option() {
        }

        /**
         * Sets only content; every other field stays null.
         */
        public Option(String content) {
            this.content=content;

        }

        /**
         * 当前是否为答案
         */
        public Integer getIsCorrent() {
            return isCorrent;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }

        public void setEndValue(Integer endValue) {
            this.endValue = endValue;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setImages(ArrayList<Image> images) {
            this.images = images;
        }

        public void setFileInfos(List<FileInfo> fileInfos) {
            this.fileInfos = fileInfos;
        }

        public Integer getEndValue() {
            return endValue;
        }

        public void setStartValue(Integer startValue) {
            this.startValue = startValue;
        }

        public void setMedias(List<Media> medias) {
            this.medias = medias;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public List<FileInfo> getFileInfos() {
            return fileInfos;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Long getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public ArrayList<Image> getImages() {
            return images;
        }

        public Integer getJoinCount() {
            // Null maps to 0, so an absent count and a count of 0 both give 0.
            return joinCount == null ? 0 : joinCount;
        }

        public List<Media> getMedias() {
            return medias;
        }

        public String getNumeralOrder() {
            return numeralOrder;
        }

        public Integer getProportion() {
            return proportion;
        }

        public Long getQuestionId() {
            return questionId;
        }

        public String getRemark() {
            return remark;
        }

        public Integer getScore() {
            return score;
        }

        public Boolean getSelected() {
            return selected;
        }

        public Integer getStartValue() {
            return startValue;
        }

        public String getType() {
            return type;
        }

        public String getUnit() {
            return unit;
        }

        public String toJson() {
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public static Option fromJson(String json) {
            // Uses the same error handling as Question.fromJson: failures and null input give
            // null.
            try {
                return JsonUtils.getGson().fromJson(json, Option.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The option's text (its content).
         */
        public String getText() {
            return content;
        }

        /**
         * Writes content, the same field setContent writes, so whichever call runs last wins.
         */
        public void setText(String text) {
            this.content = text;
        }

        /**
         * The files attached to the option (its fileInfos).
         */
        public List<FileInfo> getFiles() {
            return fileInfos;
        }

        /**
         * Writes fileInfos, the field setFileInfos also writes; getFiles and getFileInfos return
         * the same list.
         */
        public void setFiles(List<FileInfo> files) {
            this.fileInfos = files;
        }
    }
}
