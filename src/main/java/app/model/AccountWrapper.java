/*
 * Holds a Credentials object in a public field set at construction.
 */
package app.model;

import account.Credentials;

public class AccountWrapper {

    public Credentials account;

    public AccountWrapper(Credentials user) {
        this.account = user;
    }
}
