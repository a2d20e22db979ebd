/*
 * Pairs a promotion id with a usage count, both plain ints with no logic.
 */
package il.co.quatevo.old_lib.objects;

public class PromoteUsed {
	private int PromoteId;
	private int Used;

	public int getPromoteId() {
		return PromoteId;
	}

	public void setPromoteId(int promoteId) {
		this.PromoteId = promoteId;
	}

	public int getUsed() {
		return Used;
	}

	public void setUsed(int used) {
		this.Used = used;
	}

}
