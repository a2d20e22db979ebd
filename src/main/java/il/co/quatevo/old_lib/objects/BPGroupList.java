/*
 * Gson envelope for the group list response: "Bp_group_list" fills bpGroupList, and "Error" fills
 * error.
 */
package il.co.quatevo.old_lib.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BPGroupList implements Serializable {
	public static final int BP_QUERIES = 97;
	public static final int BP_PROPERTY = 98;
	public static final int ALL_GROUPS = 99;

	@SerializedName("Bp_group_list")
	private List<BPGroup> bpGroupList = new ArrayList<BPGroup>();

	
	@SerializedName("Error")
	private ErrorObject.Error error;

	public List<BPGroup> getBpGroupList() {
		return bpGroupList;
	}

	public void setBpGroupList(List<BPGroup> bpGroupList) {
		this.bpGroupList = bpGroupList;
	}

	public ErrorObject.Error getError() {
		return error;
	}
}
