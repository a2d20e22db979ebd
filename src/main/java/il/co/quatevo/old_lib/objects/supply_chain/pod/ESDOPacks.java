/*
 * Carries a list of documents as serializable data holders built on ErrorObject; each document may
 * hold one pack record with its own list of packs.
 */
package il.co.quatevo.old_lib.objects.supply_chain.pod;

import il.co.quatevo.old_lib.objects.ErrorObject;

import java.io.Serializable;

public class ESDOPacks extends ErrorObject implements Serializable {

	/**
	 * The nested class is named List, so fields spell out java.util.List to mean the collection
	 * type.
	 */
	public java.util.List<List> List;

	public static class List implements Serializable {
		public String Address, CardCode, CardName, Comments, DocDate, DocDueDate, description;
		public int DocNum, DocType, OrderEntry, DocumentEntry, TerritryID, SlpCode;
		public boolean IsApprovedLoading, section, collapsed;

		public OPack oPack;

		public List() {
		}

		/**
		 * Builds a row holding only a description and the section flag. All other fields keep
		 * their defaults, so numbers read 0 and oPack is null.
		 */
		public List(String description, boolean section) {
			this.description = description;
			this.section = section;
		}

		public static class OPack implements Serializable {
			public int BaseEntry, DocEntry, DocType, Status, TtlPck;
			public double TtlPckWgt;

			public java.util.List<PckList> PckList;

			public static class PckList implements Serializable {
				public int BaseEntry, DocEntry, DocType, Status, PackNum, BoxQty, color = 255, documentNumber, territoryID;
				public String description;
				public double PckWgt;
				public boolean section;

				public PckList() {
				}

				/**
				 * Sets only the listed fields; the rest keep their defaults, and color starts at
				 * 255.
				 */
				public PckList(int DocEntry, int DocType, String description, boolean section, int territoryID) {
					this.DocEntry = DocEntry;
					this.DocType = DocType;
					this.description = description;
					this.section = section;
					this.territoryID = territoryID;
				}
			}
		}
	}
}
