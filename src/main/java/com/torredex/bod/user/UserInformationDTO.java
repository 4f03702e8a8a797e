/*
 * Carries a points count and a signup BandDate through plain setters and getters;
 * UserDataOpenHelper fills it from the user_information table and writes it back there.
 */
package com.torredex.bod.user;

import com.torredex.bod.assets.BandDate;

/**
 * Class that is created to transfer user information.
 */
public class UserInformationDTO {

    private int points;

    private BandDate signupDate;

    public void setPoints(int points) {
        this.points = points;
    }

    public void setSignupDate(BandDate signupDate) {
        this.signupDate = signupDate;
    }

    public int getPoints() {
        return this.points;
    }

    public BandDate getSignupDate() {
        return this.signupDate;
    }

}
