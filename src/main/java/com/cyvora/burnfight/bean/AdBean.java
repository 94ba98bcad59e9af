/*
 * The settings server's answer, as Gson fills it: {"data":{"control":{"splashAD":"1"}}}.
 */
package com.cyvora.burnfight.bean;

public class AdBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private ControlBean control;

        public ControlBean getControl() {
            return control;
        }
    }

    public static class ControlBean {
        /**
         * Held as the raw string; null if the answer lacks it, and getData or getControl return
         * null when their level is missing.
         */
        private String splashAD;

        public String getSplashAD() {
            return splashAD;
        }
    }
}
