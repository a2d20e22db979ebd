/*
 * Serializable response that extends ErrorObject with a list of projects. The nested class is
 * named List, so the field spells out java.util.List for the collection type.
 */
package il.co.quatevo.old_lib.objects;

import java.io.Serializable;

public class Project extends ErrorObject implements Serializable {

	public java.util.List<List> List;

	public static class List implements Serializable {
		public String PrjCode;
		public String PrjName;

		public List(String aPrjCode, String aPrjName) {
			this.PrjCode = aPrjCode;
			this.PrjName = aPrjName;
		}

		@Override
		public String toString() {
			return this.PrjName;
		}
	}

}
