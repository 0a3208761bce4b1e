/*
 * Holds one legacy chat message: its text, author, date string and the mine, image, ofert and
 * trueque flags. compareTo orders messages by their parsed dates, so sorting a list lays the
 * conversation out in time order.
 */
package com.talvetor.hangapp.mData;

import android.support.annotation.NonNull;

import com.talvetor.hangapp.utils.Utils;

/**
 * Message row of the legacy chat. Sorting puts the oldest first; dates must match
 * "yyyy-MM-dd HH:mm:ss", as the server sends them.
 */
public class ChatMessage implements Comparable<ChatMessage> {

    private String content;
    private String author;
    private String date;
    private boolean mine;
    private boolean image;
    private boolean ofert;
    private boolean trueque;

    public ChatMessage(String content, String author, String date, boolean mine, boolean image, boolean ofert, boolean trueque) {
        this.content = content;
        this.author = author;
        this.date = date;
        this.mine = mine;
        this.image = image;
        this.ofert = ofert;
        this.trueque = trueque;
    }

    @Override
    public int compareTo(@NonNull ChatMessage other) {
        // Both date strings are parsed again on every comparison, so sorting n messages repeats
        // that parsing about n log n times.
        return Utils.getDateFromString(date, "yyyy-MM-dd HH:mm:ss")
                .compareTo(Utils.getDateFromString(other.date, "yyyy-MM-dd HH:mm:ss"));
    }

    public String getContent() {
        return content;
    }

    public boolean isMine() {
        return mine;
    }

    public boolean isImage() {
        return image;
    }

    public boolean isOfert() {
        return ofert;
    }

    public boolean isTrueque() {
        return trueque;
    }
}
