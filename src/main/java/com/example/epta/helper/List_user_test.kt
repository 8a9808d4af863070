/*
 * Holds fixed test credentials as two lists of seven strings each, so any index that is valid in
 * users is also valid in pwds.
 */
package com.example.epta.helper

class List_user_test {
    // Test user names and passwords.
    companion object{
        var users:List<String> = listOf("ADMIN","TEST","USER_A","USER_B","USER_C","USER_D","USER_E");
        var pwds:List<String> = listOf("PASSWORD_PLACEHOLDER_1","PASSWORD_PLACEHOLDER_2","PASSWORD_PLACEHOLDER_3","PASSWORD_PLACEHOLDER_4","PASSWORD_PLACEHOLDER_5","PASSWORD_PLACEHOLDER_6","PASSWORD_PLACEHOLDER_7");
    }
}
