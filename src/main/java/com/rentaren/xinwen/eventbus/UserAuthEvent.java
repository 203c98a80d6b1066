/*
 * Carries the user's institution after authentication; it is null until the setter is called.
 */
package com.rentaren.xinwen.eventbus;

import com.rentaren.xinwen.bean.user.InstitutionOfUser;

public class UserAuthEvent {
    private InstitutionOfUser institutionOfUser;

    public InstitutionOfUser getInstitutionOfUser() {
        return institutionOfUser;
    }

    public void setInstitutionOfUser(InstitutionOfUser institutionOfUser) {
        this.institutionOfUser = institutionOfUser;
    }
}
