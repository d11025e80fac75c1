/*
 * Holds the server's common reply: a status, an error with a code and a message, and a data part
 * that carries the terminal model.
 */
package com.dalleren.zhihuichao.bean;

import com.dalleren.zhihuichao.model.TerminalModel;

/**
 * 服务器统一返回格式 {"status":0,"error":{"code":0,"msg":""},"data":{...}}，由UserNetWork用Gson解析
 */
public class HttpData {

    private int status;

    private Error error;

    private Data data;

    public int getStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }

    public Data getData() {
        return data;
    }

    public static class Error {
        public int code;
        public String msg;

        @Override
        public String toString() {
            // Returns only the message, so printing an Error shows the text without the code.
            return msg;
        }
    }

    public static class Data {
        //智能终端
        private TerminalModel ApplicationTerminal;

        /**
         * The capitalised field name must match the JSON key for Gson's default naming to fill it.
         */
        public TerminalModel getApplicationTerminal() {
            return ApplicationTerminal;
        }

        @Override
        public String toString() {
            return "Data{ApplicationTerminal=" + ApplicationTerminal + '}';
        }
    }
}
