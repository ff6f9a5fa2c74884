package cn.soldalix.groups.logic;

/**
 * Values the server and the screens agree on. Flags are Integer objects, as the beans carry them.
 */
public class Constants {

    /** Base URL that praxis HTML (questions, answers) is loaded with, so its relative styles resolve. */
    public static final String PRAXIS_CLASS_PATH = "file:///android_asset/praxis/";

    /** A yes/no field (isAdmin, isChat, isInvite ...). */
    public static final class YesNo {
        public static final Integer YES = 1;
        public static final Integer NO = 0;
    }

    /** States and switches of messages and lists, as the beans carry them. */
    public static final class StatusConstants {
        /** A switch (read state, top, recommendation ...) that is on, or off. */
        public static final Integer ON = 1;
        public static final Integer OFF = 0;
        /** A viewer's role that may edit (a student record: the EDITOR may change the fields). */
        public static final Integer EDITOR = 1;
        /** A yes flag (hasNextPage ...). */
        public static final Integer YES = 1;
        /** A live message (the status the server keeps, "1"). */
        public static final Integer NORMAL = 1;
        /** The private flag of a message. */
        public static final Integer PRIVATE_MESSAGE = 1;
        /** A list state with nothing left to load (the server's state 0). */
        public static final Integer END = 0;
        /** A message (status or sub status) marked as an example for the class. */
        public static final Integer EXAMPLE = 3;
    }

    /** A received / confirmed / allowed flag of the welcome (freshmen) screens, as the server sends it. */
    public static final class ReceiveStatus {
        public static final String YES = "1";
    }

    /** A person's sex as the server codes it (0: not set; 1 male, as the band's gender too). */
    public static final class SexType {
        public static final int MALE = 1;
        public static final int FEMALE = 2;
    }

    /** Whether the user has done a message (a practice: answered it), as Message.getReadType() carries it. */
    public static final class ReadType {
        public static final Integer NOT_READ = 0;
        public static final Integer READ = 1;
    }

    /** The answer session of a class (painter answering). */
    public static final class AnswerFlags {
        public static final Integer NO = 0;
        public static final Integer YES = 1;
        /** Read (a ranking row's status, a message read by the user). */
        public static final Integer READ = 1;
        /** A task's answer flag: done, or not done yet. */
        public static final Integer DONE = 1;
        public static final Integer UNDONE = 0;
        /** An answer session is under way. */
        public static final Integer ANSWER = 1;
        /** The session was started from a classroom: its answer screen opens. */
        public static final Integer CLASSROOM = 3;
        /** The result of a checked praxis answer that is right (PraxisAnswer.getResult()). */
        public static final String RIGHT = "1";
        /** correctFlag of a praxis answer (option or blank) that is the right one, compared as text. */
        public static final Integer value = 1;
        /** A card recipient's state (getRecipientStatus): not done yet (not enrolled, not submitted ...). */
        public static final Integer MEMBER = 0;
        /** A card recipient's state: done (submitted, enrolled, signed in ...); also an answer text "1". */
        public static final Integer OWNER = 1;
        /** A message's status once it was evaluated (its review count is shown in place of the action). */
        public static final Integer FLAG = 2;
        /** A visit card's response count once the visit content was written. */
        public static final Integer REPLIED = 1;
        /** The sub type of a meeting card (1040) whose sign-in is by QR code. */
        public static final Integer QR_CODE = 2;
        /** A reply the user has praised (Reply.getIsPraise()). */
        public static final Integer PRAISED = 1;
        /** The role of a class's head teacher among a member's roles (GroupRelationInfo.getRoles()). */
        public static final Integer HEAD_TEACHER = 1;
        /** The page count a paged list starts from, before the first reply. */
        public static final int DEFAULT = 0;
        /** A list state / more flag / page count with nothing left to load (the server's 0). */
        public static final Integer NO_MORE = 0;
        /** A list state with more to load (the server's 1). */
        public static final Integer MORE = 1;
        /** A word answer: the student knew the word, or did not. */
        public static final Integer KNOWN = 1;
        public static final Integer UNKNOWN = 0;
        /** A selectable item (delivery category ...) that is checked, or not. */
        public static final Integer CHECKED = 1;
        public static final Integer UNCHECKED = 0;
        /** A switch of the publish style page (the name may be edited). */
        public static final Integer ENABLED = 1;
        /** An expenditure category (its extension) that has an end time, or none. */
        public static final Integer WITH_END_TIME = 1;
        public static final Integer NO_END_TIME = 0;
    }

    /** Keys of a team's score in a challenge (painter type "25"). */
    public static final class ChallengeTeam {
        public static final String TEAM_ID = "teamId";
        public static final String TEAM_SCORE = "teamScore";
        /** challengerTeam of a team answer: the team that took up the challenge. */
        public static final String CHALLENGER = "1";
        /** The two teams of a challenge (a member's or a medal's team type, the keys of the teams' scores). */
        public static final Integer RED = 1;
        public static final Integer GREEN = 2;
    }
}
