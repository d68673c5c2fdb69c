package com.zalnelix.phone.android.makeup;

import java.io.Serializable;

/**
 * One search-history entry: it orders by times, while hashCode and toString come from keyword
 * alone.
 */
public class MakeUp_Search$SearchKeyword implements Serializable, Comparable {
    
    // -----------------------------------------------------------------------
    // FIELDS
    // -----------------------------------------------------------------------
    private static final long serialVersionUID = -3861386289366546824L;
    private String keyword;
    private int times;

    // -----------------------------------------------------------------------
    // PUBLIC METHODS
    // -----------------------------------------------------------------------
    
    public int compareTimes(MakeUp_Search$SearchKeyword other) {
        // Ascending by times: negative when this entry was used fewer times than the other.
        return this.times - other.times;
    }
    
    public MakeUp_Search$SearchKeyword(String keyword, int time) {
        this.keyword = keyword;
        this.times = time;
    }
    
    public String getKeyword() {
        return keyword;
    }
    
    public void setTimes(int times) {
        this.times = times;
    }
    
    public int getTimes() {
        return times;
    }
    
    // -----------------------------------------------------------------------
    // IMPLEMENTS & OVERRIDES
    // -----------------------------------------------------------------------
    @Override
    public int compareTo(Object another) {
        return compareTimes((MakeUp_Search$SearchKeyword) another);
    }
    
    @Override
    public boolean equals(Object o) {
        return this.keyword.equals(o);
    }
    
    @Override
    public int hashCode() {
        // A null keyword throws NullPointerException here and in toString.
        return this.keyword.hashCode();
    }
    
    @Override
    public String toString() {
        return keyword.toString();
    }

}//end class MakeUp_Search$SearchKeyword
