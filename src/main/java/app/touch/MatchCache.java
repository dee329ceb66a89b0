/*
 * Process-wide cache of PeijianResult values by string key. It is cleared only when the counter
 * becomes exactly 3: after resetCount, the third incrementCount clears it, and a fourth does not
 * clear it again until the next reset.
 */
package app.touch;

import java.util.HashMap;

public class MatchCache {
    private static MatchCache instance;
    private HashMap<String,PeijianResult> cache = new HashMap<>();
    private volatile int count = 0; //调用计数，累计3次就清除
    public static MatchCache getInstance(){
        if(instance==null){
            instance = new MatchCache();
        }
        return instance;
    }
    private MatchCache(){}

    public void resetCount(){
        count = 0;
    }
    public void incrementCount(){
        count++;
        if(count==3){
            cache.clear();
        }
    }

    public PeijianResult getEntry(String key){
        return cache.get(key);
    }
    public void putEntry(String key, PeijianResult val){
        cache.put(key,val);
    }
}
