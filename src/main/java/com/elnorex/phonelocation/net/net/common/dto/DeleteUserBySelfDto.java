package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Body for delete_user_by_self; the password confirms the deletion.
 */
public class DeleteUserBySelfDto extends BaseDto {

    private String password;

    /**
     * There is no setter, so the password is fixed once the body is built.
     */
    public DeleteUserBySelfDto(String password) {
        this.password = password;
    }
}
