/*
 * Groups enums that map stored integer codes to named cases; each enum exposes a UUID() returning
 * its own name as a fixed string. RegisterMethod and WriteMethod carry the code in a public value
 * field and convert it back with get, which returns null for unknown codes. MessageBigType bundles
 * message type codes into groups. Each of its constants holds one of the private arrays declared
 * above it, while getMessageBigType returns its own list for each group.
 */
package cn.melsarel.sns.config;

public class EnumType {

    public enum RegisterMethod {
        sys(0), sina(1), qq(2), weixin(3),phone(4);
        public int value;

        private RegisterMethod(int value) {
            this.value = value;
        }

        /**
         * Codes 0 to 4 map to the constants in declaration order; anything else, including
         * negatives, gives null.
         */
        public static RegisterMethod get(int key) {
            return key == 0 ? sys : key == 1 ? sina : key == 2 ? qq : key == 3 ? weixin : key == 4 ? phone : null;
        }

        public static String UUID() {
            return "RegisterMethod";
        }
    }

    public enum WriteMethod {
        diary(0), game(1), original(2), titbits(3);
        public int value;

        private WriteMethod(int value) {
            this.value = value;
        }


        /**
         * Same scheme for codes 0 to 3; any other key gives null.
         */
        public static WriteMethod get(int key) {
            return key == 0 ? diary : key == 1 ? game : key == 2 ? original : key==3?titbits:null;
        }

        public static String UUID() {
            return "WriteMethod";
        }
    }
    public enum DataListType {
        /**
         * Values skip 5 to 8, so MessageList is 9.
         */
        playList(0), attentionList(1), gameList(2),diaryList(3), productList(4),MessageList(9);
        public int value;

        private DataListType(int value) {
            this.value = value;
        }

        public static DataListType get(int type) {
            return null;
        }

        public static String UUID() {
            return "DataListType";
        }
    }

    public enum FriendSearchType {
        addFriend, nearFriend;
        public static String UUID() {
            return "FriendSearchType";
        }
    }

    /**
     * Code arrays passed into MessageBigType's constants; as statics of the outer class, they are
     * set before the enum builds its constants.
     */
    private static int[] MessageBigType_diary = {1, 2};
    private static int[] MessageBigType_diary_friend={3};
    private static int[] MessageBigType_friend = {5, 6};
    private static int[] MessageBigType_sysmsg = {0, 4};
    private static int[] MessageBigType_organmsg = {7, 8, 9};
    private static int[] MessageBigType_TalentMsg = {10};
    private static int[] MessageBigType_frinendAndTalen = {5,6,10};

    public static enum MessageBigType {
        diary(MessageBigType_diary), talent(MessageBigType_TalentMsg),diaryFriend(MessageBigType_diary_friend),
        friend(MessageBigType_friend),sysmsg(MessageBigType_sysmsg), organ(MessageBigType_organmsg),friendAndTalent(MessageBigType_frinendAndTalen);
        public int[] value;

        private MessageBigType(int[] value) {
            this.value = value;
        }
        public static String UUID() {
            return "MessageBigType";
        }
        /**
         * Returns a new array of 1 to 10 on each call; 0 is not included.
         */
        public static int[] getAllMsgType() {
            return new int[]{1, 2,3,4,5,6,7,8,9,10};
        }



        /**
         * A null argument matches no branch and returns null. The diary case returns the same
         * array object as diary.value. Every other case builds a fresh array whose codes can
         * differ from the constant's value, e.g. friend gives {3,4,5,6} while friend.value is
         * {5,6}.
         */
        public static int[] getMessageBigType(MessageBigType messagebigtype) {
            if(diary.equals(messagebigtype)){
                return MessageBigType_diary;
            }if(diaryFriend.equals(messagebigtype)){
                return new int[]{7};
            }if(friend.equals(messagebigtype)){
                return new int[]{3,4,5,6};
            }else if (sysmsg.equals(messagebigtype)) {
                return new int[]{0};
            } else if (talent.equals(messagebigtype)) {
                return new int[]{11};
            } else if (organ.equals(messagebigtype)) {
                return new int[]{8,9,10};
            }else if (friendAndTalent.equals(messagebigtype)) {
                return new int[]{5,6,10};
            }
            return null;
        }
    }
}
