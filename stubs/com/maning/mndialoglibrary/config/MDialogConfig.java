/*
 * Stand-in for MNProgressHUD (not served): how the progress dialog may be dismissed by the user.
 */
package com.maning.mndialoglibrary.config;

public class MDialogConfig {
    public final boolean cancelable;
    public final boolean canceledOnTouchOutside;

    MDialogConfig(boolean cancelable, boolean canceledOnTouchOutside) {
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public static class Builder {
        private boolean cancelable;
        private boolean canceledOnTouchOutside;

        public Builder isCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder isCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public MDialogConfig build() {
            return new MDialogConfig(cancelable, canceledOnTouchOutside);
        }
    }
}
