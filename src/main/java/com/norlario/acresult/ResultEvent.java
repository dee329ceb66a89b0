/*
 * Plain mutable holder for an activity result code and its optional data Intent, with equality
 * over both fields.
 */
package com.norlario.acresult;

import android.content.Intent;

/**
 * 结果事件
 */
public class ResultEvent {
    public Intent data;
    public int resultCode;

    public ResultEvent() {
    }

    public ResultEvent(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public String toString() {
        return "ResultEvent{, resultCode=" + this.resultCode + ", data=" + this.data + '}';
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            com.norlario.acresult.ResultEvent that = (com.norlario.acresult.ResultEvent)o;
            if (this.resultCode != that.resultCode) {
                return false;
            } else {
                // A null data equals only another null data; otherwise Intent.equals decides.
                return this.data != null ? this.data.equals(that.data) : that.data == null;
            }
        } else {
            return false;
        }
    }


    public int hashCode() {
        // Folds resultCode in twice: for resultCode -1 and null data, -1 becomes 31*-1-1 = -32,
        // then 31*-32+0 = -992.
        int result = this.resultCode;
        result = 31 * result + this.resultCode;
        result = 31 * result + (this.data != null ? this.data.hashCode() : 0);
        return result;
    }
}
