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
        /** A yes flag (hasNextPage ...). */
        public static final Integer YES = 1;
        /** A live message (the status the server keeps, "1"). */
        public static final Integer NORMAL = 1;
        /** The private flag of a message. */
        public static final Integer PRIVATE_MESSAGE = 1;
        /** A list state with nothing left to load (the server's state 0). */
        public static final Integer END = 0;
    }

    /** The answer session of a class (painter answering). */
    public static final class AnswerFlags {
        public static final Integer NO = 0;
        public static final Integer YES = 1;
        /** An answer session is under way. */
        public static final Integer ANSWER = 1;
        /** The session was started from a classroom: its answer screen opens. */
        public static final Integer CLASSROOM = 3;
        /** The result of a checked praxis answer that is right (PraxisAnswer.getResult()). */
        public static final String RIGHT = "1";
        /** correctFlag of a praxis answer (option or blank) that is the right one, compared as text. */
        public static final Integer value = 1;
    }

    /** Keys of a team's score in a challenge (painter type "25"). */
    public static final class ChallengeTeam {
        public static final String TEAM_ID = "teamId";
        public static final String TEAM_SCORE = "teamScore";
        /** challengerTeam of a team answer: the team that took up the challenge. */
        public static final String CHALLENGER = "1";
    }
}
