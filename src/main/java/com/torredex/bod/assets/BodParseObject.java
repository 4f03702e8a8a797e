/*
 * Parse object subclass that stores a user id under bodUserId.
 */
package com.torredex.bod.assets;

import com.parse.ParseObject;

public class BodParseObject extends ParseObject {


    public void setBodUserId(String userId){
        put("bodUserId", userId);
    }
}
