/*
 * Parse object stored under the class name "Heart". Its "hearted" and "bandIndex" keys record
 * whether the band with that index is hearted.
 */
package com.torredex.bod.assets;

import com.parse.ParseClassName;

@ParseClassName("Heart")
public class ParseHeart extends BodParseObject {

  public void setHearted(boolean value) {
    put("hearted", value);
  }

  public void setBandIndex(int bandIndex) {
    put("bandIndex", bandIndex);
  }

  public boolean isHearted() {
    return getBoolean("hearted");
  }

  @Override
  public String toString() {
    return "Heart<bandIndex=" + get("bandIndex") + ", hearted=" + isHearted() + ">";
  }

  public int getBandIndex() {
    return getInt("bandIndex");
  }
}
