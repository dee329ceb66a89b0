/*
 * Keeps parameter snapshots as JSON strings in a linear list; pushing at a position discards every
 * later snapshot before appending.
 */
package app.touch;

import com.google.gson.Gson;
import com.melvivan.utman.touchservice.entity.ParamsBean;

import java.util.LinkedList;

public class ParamsHistory {
    private LinkedList<String> history;
    public static final String TAG = "zd";

    public ParamsHistory() {
    }

    public int pushParams(ParamsBean params, int activePos) {
        if (history == null) {
            history = new LinkedList<>();
        }
        // Size 5 with activePos 2 removes two entries, appends, and returns 3; activePos -1
        // empties the list and returns 0.
        while (activePos < size() - 1) {
            history.removeLast();
        }
        Gson gson = new Gson();
        String src = gson.toJson(params);
        history.add(src);
        return size() - 1;
    }

    public int size() {
        // Creates the list on first use, so size works before any push.
        return history == null ? (history = new LinkedList<>()).size() : history.size();
    }
    public void clear(){
        if(history!=null){
            history.clear();
        }
    }
}
