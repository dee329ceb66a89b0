/*
 * Process-wide static set of integer ids with no locking; adding a duplicate changes nothing.
 */
package app.touch;

import java.util.HashSet;

public class IdSet {
	private static HashSet<Integer> ids = new HashSet<>();
	public static void add(int id){
		ids.add(id);
	}
	public static void clear(){
		ids.clear();
	}
    public static boolean contains(int id){
		return ids.contains(id);
	}
}
