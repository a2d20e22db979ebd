/*
 * Holds a list of track groups. Each group carries its own tracks, and each track carries one pack
 * record, all as plain serializable fields.
 */
package il.co.quatevo.old_lib.objects.supply_chain.pod;

import il.co.quatevo.old_lib.objects.ErrorObject;

import java.io.Serializable;

public class ESDTrackList extends ErrorObject implements Serializable {

	public java.util.List<OTracks> OTracks;

	public static class OTracks implements Serializable {
		public String Code, DriverID, Name, Status, territoryName, TruckID;
		public int TerritoryID;
		public boolean isSection, isParent, expanded;
		public java.util.List<Tracks> Tracks;

		/**
		 * Sets only the name and the two flags. The other fields stay null, 0 or false, and Tracks
		 * stays null until it is assigned.
		 */
		public OTracks(String territoryName, boolean isSection, boolean isParent) {
			this.territoryName = territoryName;
			this.isSection = isSection;
			this.isParent = isParent;
		}

		public OTracks() {
		}

		public static class Tracks implements Serializable {
			public String Code, Name, OTrackCode, CreateDate, CreateTime;
			public Pack Pack;

			public static class Pack implements Serializable {
				public int DocType, DocEntry, PackNum, Status;
				public double PckWgt;
			}
		}
	}
}
