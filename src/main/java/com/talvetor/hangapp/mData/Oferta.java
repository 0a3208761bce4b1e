/*
 * Gson model with string ids for cloth, buyer and chat, plus a Chat.
 */
package com.talvetor.hangapp.mData;

public class Oferta {

    private String id;
    private String cloth_id;
    private String buyer_id;
    private String chat_id;

    private Chat chat;

}
