/*
 * Two callbacks: a user login event with extra data, and a login status with error text.
 */
package com.bradalor.hailianphone.socket;

public interface IUserState {
    void userLogin(String userId,String event,String extern);
    void loginStatus(String stats,String error);
}
