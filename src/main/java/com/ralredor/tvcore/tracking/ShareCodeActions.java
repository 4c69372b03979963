/*
 * Lists the share-code and custom-source actions as enum constants, each carrying a lowercase
 * snake_case string that callers read through getActionName. The string, not the constant name, is
 * what callers receive, so editing a string changes their value while renaming a constant does
 * not.
 */
package com.ralredor.tvcore.tracking;

public class ShareCodeActions {

    public enum ShareCodeAction {
        ACTION_INTO_CUSTOM_ADD("into_custom_add"),
        ACTION_SEARCH_SHARE_CODE_CLICK("search_share_code_click"),
        ACTION_SEE_U_PAN_METHOD_CLICK("see_u_pan_method_click"),
        ACTION_SUBMIT_SHARE_CODE("submit_share_code"),
        ACTION_SUBMIT_SHARE_CODE_NO_MATCH("submit_share_code_no_match"),
        ACTION_SUBMIT_SHARE_CODE_FORMAT_ERROR("submit_share_code_format_error"),
        ACTION_SUBMIT_SHARE_CODE_SUCCESS("submit_share_code_success"),
        ACTION_CONFIRM_SHARE_CODE_OK("confirm_share_code_ok"),
        ACTION_CONFIRM_SHARE_CODE_CANCEL("confirm_share_code_cancel"),
        ACTION_CONFIRM_SHARE_CODE_BACK("confirm_share_code_back"),
        ACTION_CUSTOM_SHARE_CODE_ADD_SUCCESS("custom_share_code_add_success"),
        ACTION_CUSTOM_SHARE_CODE_ADD_FAIL("custom_share_code_add_fail"),
        ACTION_CUSTOM_U_PAN_ADD_SUCCESS("custom_u_pan_add_success"),
        ACTION_CUSTOM_U_PAN_ADD_FAIL("custom_u_pan_add_fail"),
        ACTION_CUSTOM_SD_CARD_ADD_SUCCESS("custom_sdcard_add_success"),
        ACTION_CUSTOM_SD_CARD_ADD_FAIL("custom_sdcard_add_fail"),
        ACTION_CREATE_SHARE_CODE_CLICK("create_share_code_click"),
        ACTION_CUSTOM_CLEAN_CLICK("custom_clean_click"),
        ACTION_CUSTOM_CLEAR_CLICK("custom_clear_click");

        /**
         * Set only by the constructor. Strings need not mirror constant names exactly:
         * ACTION_CUSTOM_SD_CARD_ADD_SUCCESS maps to "custom_sdcard_add_success".
         */
        String actionName;

        private ShareCodeAction(String name) {
            actionName = name;
        }

        public String getActionName() {
            return actionName;
        }
    }
}
