/*
 * Plain data holder for one A/B test entry, with eleven text fields and four integer fields. Each
 * field has a getter and setter that read or write it directly. `toString` prints every field for
 * logging.
 */
package com.qq.control.configBean;

public class AbTest {

        /**
         * Every String field starts as `""`, so a getter returns an empty string rather than null
         * unless a setter was given null.
         */
        private String exName = "";
        private String arg = "";
        private String channel = "";
        private String eTime = "";
        private String groupArg = "";
        private String groupName = "";
        /**
         * The four int fields default to 0 when never set.
         */
        private int newUser;
        private int open;
        private int random;
        private int recover;
        private String sTime = "";
        private String ver = "";
        private String verComparator = "";
        private String countryCode = "";

        public String getExName() {
            return exName;
        }

        public void setExName(String exName) {
            this.exName = exName;
        }

        public void setArg(String arg) {
            this.arg = arg;
        }

        public String getArg() {
            return arg;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getChannel() {
            return channel;
        }

        /**
         * The accessor names capitalise the first letter, `setETime` and `getETime`, while the
         * field itself is `eTime`; the same pattern holds for `sTime`.
         */
        public void setETime(String eTime) {
            this.eTime = eTime;
        }

        public String getETime() {
            return eTime;
        }

        public void setGroupArg(String groupArg) {
            this.groupArg = groupArg;
        }

        public String getGroupArg() {
            return groupArg;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setNewUser(int newUser) {
            this.newUser = newUser;
        }

        public int getNewUser() {
            return newUser;
        }

        public void setOpen(int open) {
            this.open = open;
        }

        public int getOpen() {
            return open;
        }

        public void setRandom(int random) {
            this.random = random;
        }

        public int getRandom() {
            return random;
        }

        public void setRecover(int recover) {
            this.recover = recover;
        }

        public int getRecover() {
            return recover;
        }

        public void setSTime(String sTime) {
            this.sTime = sTime;
        }

        public String getSTime() {
            return sTime;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

        public String getVer() {
            return ver;
        }

        public String getVerComparator() {
            return verComparator;
        }

        public void setVerComparator(String verComparator) {
            this.verComparator = verComparator;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        /**
         * Text fields are wrapped in single quotes and int fields are printed bare; for example,
         * `exName` "a" with `open` 1 renders as `exName='a'` and `open=1`. A null text field
         * prints as `'null'`.
         */
        @Override
        public String toString() {
                return "AbTest{" +
                        "exName='" + exName + '\'' +
                        ", arg='" + arg + '\'' +
                        ", channel='" + channel + '\'' +
                        ", eTime='" + eTime + '\'' +
                        ", groupArg='" + groupArg + '\'' +
                        ", groupName='" + groupName + '\'' +
                        ", newUser=" + newUser +
                        ", open=" + open +
                        ", random=" + random +
                        ", recover=" + recover +
                        ", sTime='" + sTime + '\'' +
                        ", ver='" + ver + '\'' +
                        ", verComparator='" + verComparator + '\'' +
                        ", countryCode='" + countryCode + '\'' +
                        '}';
        }
}
