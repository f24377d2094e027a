package com.example.yjlcommlibrary.net.basemodel;

/**
 * The JSON envelope of every app API: {"code":"ok","message":"…","data":T}. Any code other than
 * "ok" is an error; error bodies are parsed into this class as well.
 */
public class WrapperRspEntity<T> {

    private String code;
    private String message;
    private T data;

    public WrapperRspEntity() {
    }

    public WrapperRspEntity(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /** The envelope as JSON (the debug screen prints replies with it). */
    @Override
    public String toString() {
        return new com.google.gson.Gson().toJson(this);
    }
}
