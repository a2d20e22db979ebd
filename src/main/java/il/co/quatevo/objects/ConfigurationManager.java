/*
 * Exports the app's local preference files to one JSON object, and applies a received JSON
 * configuration back into preferences. The Context constructor snapshots four named preference
 * files into PrefrencesFile objects, each holding one PrefrencesLine per stored key, and
 * createJSONObject nests those under device and company metadata. parcelJSONObject walks the
 * reverse path, from the outer object to files to lines. Each PrefrencesLine writes its value into
 * the matching preference file while it parses, so parsing itself changes stored preferences. Keys
 * for the salesman code, name and password collect into one shared SalesMan, which is saved and
 * handed to a Login or AgentSettings context once code and password are both set. A received alert
 * hour schedules a daily alarm.
 */
package il.co.quatevo.objects;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;

import il.co.quatevo.Login;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.old_lib.objects.CompanyDetails;
import il.co.quatevo.old_lib.objects.ESObject;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.services.SalesOpportunitiesNotificationService;
import il.co.quatevo.ux.settings.AgentSettings;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationManager extends ESObject {


	/**
	 * Shared by both inner classes, which open preference files and reach the Login or
	 * AgentSettings screen through it.
	 */
	private Context  mContext;
	private ArrayList<PrefrencesFile>allPrefrencesFilesList;
	/**
	 * Handle on settings_preferences; the line parser writes integer sets and set removals here
	 * whatever the line's own file is.
	 */
	private SharedPreferences settings_prefrences;
	/**
	 * Timestamp sent with the payload; the Context constructor sets it to construction time and
	 * parsing replaces it with a received value when one is present.
	 */
	private String last_date_modified;
	private LastDocumentHandler handler;
	private ArrayList<SalesMan> login_users_list;
	/**
	 * One SalesMan filled across several parsed lines, since code, name and password arrive as
	 * separate keys; see setSelectedSaleMan.
	 */
	private SalesMan mSelectedSalesMan;
	/**
	 * Snapshot of "encrypted_license" from settings_preferences, taken in each constructor.
	 */
	private String encryptedLicense;

	public ArrayList<PrefrencesFile> getAllPrefrencesFilesList() {
		return allPrefrencesFilesList;
	}



	public void setAllPrefrencesFilesList(ArrayList<PrefrencesFile> allPrefrencesFilesList) {
		this.allPrefrencesFilesList = allPrefrencesFilesList;
	}


	public String getLast_date_modified() {
		return last_date_modified;
	}


	public void setLast_date_modified(String last_date_modified) {
		this.last_date_modified = last_date_modified;
	}

	/**
	 * Builds a manager for receiving: the files list stays empty and last_date_modified stays null
	 * until parcelJSONObject fills them. When the Activity is a Login or AgentSettings screen, it
	 * also gets the selected salesman and warehouse sets during parsing.
	 */
	public ConfigurationManager(Activity mContext, String syncFrequency) {
		this.mContext = mContext;
		allPrefrencesFilesList = new ArrayList<>();
		handler = new LastDocumentHandler(mContext);
		settings_prefrences = mContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
		login_users_list = new ArrayList<>();
		mSelectedSalesMan=new SalesMan();
        encryptedLicense = settings_prefrences.getString("encrypted_license","");
	}

	/**
	 * Builds a manager for sending: it stamps last_date_modified with the current time in
	 * "dd-MM-yyyy HH:mm:ss.SSS" form and reads each listed file at once, so the snapshot reflects
	 * preferences at construction time.
	 */
	public ConfigurationManager(Context mContext) {
		this.mContext = mContext;
		allPrefrencesFilesList = new ArrayList<>();
		handler = new LastDocumentHandler(mContext);
		settings_prefrences = mContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        encryptedLicense = settings_prefrences.getString("encrypted_license","");
		login_users_list = new ArrayList<>();
		mSelectedSalesMan=new SalesMan();

		SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");
		last_date_modified = simpleTimeFormat.format(new Date());

		String files_names[] = {
				"settings_preferences.xml",
				"Parameters.xml",
				"permissions_preferences.xml",
				"layout_preferences.xml",
		};

		for (int i = 0; i < files_names.length; i++) {

			// strip the ".xml" extension to get the preferences name
			String updated_file_name = files_names[i].substring(0, files_names[i].length() - 4);
			PrefrencesFile prefrencesFile = new PrefrencesFile(updated_file_name);
			// Overwrites the name only after the file was read under its real name, so
			// createJSONObject stores the lines under the key "SharedPreference", the key
			// PrefrencesFile.parcelJSONObject reads back; the real name still travels in each
			// line's file_name.
			prefrencesFile.file_name = "SharedPreference";
			allPrefrencesFilesList.add(prefrencesFile);
		}
	}

	/**
	 * Maps the runtime class of a stored value to the type tag that drives both serialization
	 * switches. A HashSet is tagged "String", matching the comma-joined string the PrefrencesFile
	 * constructor builds for set keys. An unmatched class yields "", which leaves the line without
	 * a value, and a null value would throw at getClass.
	 */
	public String getValueType(Map.Entry entry) {
		if (entry.getValue().getClass().equals(String.class))
			return "String";
		else if (entry.getValue().getClass().equals(Integer.class))
			return "Integer";
		else if (entry.getValue().getClass().equals(Boolean.class))
			return "Boolean";
		else if (entry.getValue().getClass().equals(Double.class))
			return "Double";
		else if (entry.getValue().getClass().equals(Long.class))
			return "Long";
		else if (entry.getValue().getClass().equals(Float.class))
			return "Float";
		else if (entry.getValue().getClass().equals(Serializable.class))
			return "Serializable";
		else if (entry.getValue().getClass().equals(Parcelable.class))
			return "Parcelable";
		else if (entry.getValue().getClass().equals(HashSet.class))
			return "String";
        else
	        return "";
	}

	/**
	 * Holds the lines read from one preference file and serializes them as one object with a
	 * "file_name" and an array keyed by the file_name field.
	 */
	public class PrefrencesFile extends ESObject {

		/**
		 * Set only by the file-name constructor; the other two constructors leave it null.
		 */
		private SharedPreferences sharedPreferences;
		private String file_name;
		private ArrayList<PrefrencesLine> prefrencesLines;

		public PrefrencesFile() {
			prefrencesLines = new ArrayList<PrefrencesLine>();

		}

		/**
		 * Reads every entry of the named file. Keys known to hold string or integer sets are
		 * joined into one comma-separated String value and added early with continue, while all
		 * other keys take their value through the type switch. Each key check sits in its own try
		 * block, so a failure there falls through to the later checks instead of ending the loop.
		 */
		public PrefrencesFile(String file_name) {
			prefrencesLines = new ArrayList<PrefrencesLine>();
			this.file_name = file_name;
			sharedPreferences = mContext.getSharedPreferences(file_name, Context.MODE_PRIVATE);
			for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
				String type = getValueType(entry);
				PrefrencesLine prefrencesLine = new PrefrencesLine();
				prefrencesLine.setFile_name(file_name);
				prefrencesLine.setKey(entry.getKey());
				prefrencesLine.setType(type);
                try {
	                // Joins the set by putting a comma before each element and then dropping the
	                // first character, so {"A","B"} gives ",A,B" and then "A,B", in the set's
	                // iteration order. An empty set makes deleteCharAt(0) throw, which is caught,
	                // and the entry goes on to the type switch; there a HashSet tagged "String"
	                // fails the String cast and the line is added with a null value.
	                if (prefrencesLine.getKey().equals("item_groups_string_set")) {
		                Set<String> set = (Set<String>) entry.getValue();
		                String[] a = set.toArray(new String[set.size()]);
		                StringBuilder stringBuilder = new StringBuilder();
		                for (String item_group : a) {
			                stringBuilder.append(",");
			                stringBuilder.append(item_group);
		                }
		                prefrencesLine.setString_value(stringBuilder.deleteCharAt(0).toString());
		                prefrencesLines.add(prefrencesLine);
		                continue;
	                }
                } catch (Exception e) {
	                e.printStackTrace();
                }
                try {
	                // Same comma joining as above; the next three blocks repeat it for their own
	                // set keys.
	                if (prefrencesLine.getKey().equals("graph_chart_agent_selected")) {
		                Set<String> set = (Set<String>) entry.getValue();
		                String[] a = set.toArray(new String[set.size()]);
		                StringBuilder stringBuilder = new StringBuilder();
		                for (String item_group : a) {
			                stringBuilder.append(",");
			                stringBuilder.append(item_group);
		                }
		                prefrencesLine.setString_value(stringBuilder.deleteCharAt(0).toString());
		                prefrencesLines.add(prefrencesLine);
		                continue;
	                }
                } catch (Exception e) {
	                e.printStackTrace();
                }
                try {
	                if (prefrencesLine.getKey().equals("graph_chart_agent_selected_duplicate")) {
		                Set<String> set = (Set<String>) entry.getValue();
		                String[] a = set.toArray(new String[set.size()]);
		                StringBuilder stringBuilder = new StringBuilder();
		                for (String item_group : a) {
			                stringBuilder.append(",");
			                stringBuilder.append(item_group);
		                }
		                prefrencesLine.setString_value(stringBuilder.deleteCharAt(0).toString());
		                prefrencesLines.add(prefrencesLine);
		                continue;
	                }
                } catch (Exception e) {
	                e.printStackTrace();
                }
                try {
	                if (prefrencesLine.getKey().equals("selected_warehouses")) {
		                Set<String> set = (Set<String>) entry.getValue();
		                String[] a = set.toArray(new String[set.size()]);
		                StringBuilder stringBuilder = new StringBuilder();
		                for (String item_group : a) {
			                stringBuilder.append(",");
			                stringBuilder.append(item_group);
		                }
		                prefrencesLine.setString_value(stringBuilder.deleteCharAt(0).toString());
		                prefrencesLines.add(prefrencesLine);
		                continue;
	                }
                } catch (Exception e) {
	                e.printStackTrace();
                }
				try {
					if (prefrencesLine.getKey().equals("sales_selected_warehouses")) {
						Set<String> set = (Set<String>) entry.getValue();
						String[] a = set.toArray(new String[set.size()]);
						StringBuilder stringBuilder = new StringBuilder();
						for (String item_group : a) {
							stringBuilder.append(",");
							stringBuilder.append(item_group);
						}
						prefrencesLine.setString_value(stringBuilder.deleteCharAt(0).toString());
						prefrencesLines.add(prefrencesLine);
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
	                // Elements are read as plain Objects and joined with toString, so the
	                // unchecked Set<Integer> cast never fails here even when the stored elements
	                // are strings, as parcelJSONObject writes them; {3, 7} becomes "3,7".
	                if (prefrencesLine.getKey().equals("allowed_documents_set") || prefrencesLine.getKey().equals("allowed_draft_set") || prefrencesLine.getKey().equals(Constants.ALLOWED_DOCUMENTS_COPY_FRAGMENT_SET)) {
		                Set<Integer> set = (Set<Integer>) entry.getValue();
		                Object[] a = set.toArray();
		                StringBuilder stringBuilder = new StringBuilder();
		                for (Object item_group : a) {
			                stringBuilder.append(",");
			                stringBuilder.append(item_group.toString());
		                }
		                prefrencesLine.setString_value(stringBuilder.deleteCharAt(0).toString());
		                prefrencesLines.add(prefrencesLine);
		                continue;
	                }
                } catch (Exception e) {
	                e.printStackTrace();
                }

				try {
					// A tag with no case, such as "", leaves every value field at its default, and
					// the line is still added below.
					switch (type) {

						case "String":
							prefrencesLine.setString_value((String) entry.getValue());
							break;
						case "Integer":
							prefrencesLine.setInt_value((int) entry.getValue());
							break;
						case "Boolean":
							prefrencesLine.setBoolean_value((boolean) entry.getValue());
							break;
						case "Double":
							prefrencesLine.setDouble_value((double) entry.getValue());
							break;
						case "Long":
							prefrencesLine.setLong_value((long) entry.getValue());

							break;
						case "Float":
							prefrencesLine.setFloat_value((float) entry.getValue());
							break;
						case "Serializable":
							prefrencesLine.setSerializable_value((Serializable) entry.getValue());
							break;
						case "Parcelable":
							prefrencesLine.setParcelable_value((Parcelable) entry.getValue());
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					// Added even when a cast above threw, in which case the line carries its type
					// tag with default values.
					prefrencesLines.add(prefrencesLine);

			}
		}

		/**
		 * Keeps the given list itself; file_name and sharedPreferences stay null.
		 */
		public PrefrencesFile(ArrayList<PrefrencesLine> prefrencesLines) {
			this.prefrencesLines = prefrencesLines;
		}

		public String getFile_name() {
			return file_name;
		}

		public void setFile_name(String file_name) {
			this.file_name = file_name;
		}


		public ArrayList<PrefrencesLine> getPrefrencesLines() {
			return prefrencesLines;
		}

		public void setPrefrencesLines(ArrayList<PrefrencesLine> prefrencesLines) {
			this.prefrencesLines = prefrencesLines;
		}

		/**
		 * The top-level "file_name" comes from the first line when there is one, so a file read by
		 * the outer constructor reports its real name, such as "Parameters", while the field holds
		 * "SharedPreference". An empty file falls back to the field, and any exception returns the
		 * object as filled so far.
		 */
		@Override
		public JSONObject createJSONObject() {
			JSONObject json = new JSONObject();
			JSONArray jsonArray = new JSONArray();

			try {
				for (int i = 0; i < prefrencesLines.size(); i++) {
					jsonArray.put(prefrencesLines.get(i).createJSONObject());
				}

				if (jsonArray.length() != 0) {
					json.put("file_name", jsonArray.getJSONObject(0).getString("file_name"));
				} else {
					json.put("file_name", file_name);
				}
				json.put(file_name, jsonArray);

			} catch (Exception e) {
				e.getCause();
			}
			return json;
		}

		/**
		 * Parses the form createJSONObject writes, reading lines from the "SharedPreference"
		 * array. Each line applies itself to preferences as it parses, so lines before a failing
		 * one stay written, and file_name ends as the last line's file name. It returns false on
		 * malformed JSON or missing keys, and ignores each line's own result.
		 */
		@Override
		public boolean parcelJSONObject(String jsn) {


			try {
				JSONObject jsnObj = new JSONObject(jsn);
				JSONArray jsonArray = new JSONArray();
				file_name = jsnObj.getString("file_name");
				jsonArray = jsnObj.getJSONArray("SharedPreference");
				for (int i = 0; i < jsonArray.length(); i++) {
					PrefrencesLine prefrencesLine = new PrefrencesLine();
					prefrencesLine.parcelJSONObject(jsonArray.get(i).toString());
					file_name = prefrencesLine.getFile_name();
					prefrencesLines.add(prefrencesLine);

				}

			} catch (JSONException e) {
				return false;
			}


			return true;

		}

		@Override
		public ContentValues getContentValues() {
			return null;
		}

	}

	/**
	 * One preference entry: its file, key and type tag, with a value kept in the field that the
	 * tag selects.
	 */
	public class PrefrencesLine extends ESObject {

		/**
		 * if getType() is "String" then string_value should be filed.
		 * else if getType() is "Integer" then int_value should be filed.
		 * else if getType() is "Double" then double_value should be filed.
		 * else if getType() is "Float" then float_value should be filed.
		 * else if getType() is "Long" then long_value should be filed.
		 * else if getType() is "Boolean" then boolean_value should be filed.
		 * else if getType() is "Parcelable" then parcelable_value should be filed.
		 * else if getType() is "Serializable" then serializable_value should be filed.
		 */

		private String           file_name;
		private String           key;
		private String           type;
		private String           string_value;
		private int              int_value;
		private double           double_value;
		private float            float_value;
		private long             long_value;
		private boolean          boolean_value;
		private Parcelable       parcelable_value;
		private Serializable     serializable_value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}


		public String getString_value() {
			return string_value;
		}

		public void setString_value(String string_value) {
			this.string_value = string_value;
		}

		public int getInt_value() {
			return int_value;
		}

		public void setInt_value(int int_value) {
			this.int_value = int_value;
		}

		public boolean isBoolean_value() {
			return boolean_value;
		}

		public void setBoolean_value(boolean boolean_value) {
			this.boolean_value = boolean_value;
		}

		public double getDouble_value() {
			return double_value;
		}

		public void setDouble_value(double double_value) {
			this.double_value = double_value;
		}

		public float getFloat_value() {
			return float_value;
		}

		public void setFloat_value(float float_value) {
			this.float_value = float_value;
		}

		public long getLong_value() {
			return long_value;
		}

		public void setLong_value(long long_value) {
			this.long_value = long_value;
		}

		public Parcelable getParcelable_value() {
			return parcelable_value;
		}

		public void setParcelable_value(Parcelable parcelable_value) {
			this.parcelable_value = parcelable_value;
		}

		public Serializable getSerializable_value() {
			return serializable_value;
		}

		public void setSerializable_value(Serializable serializable_value) {
			this.serializable_value = serializable_value;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getFile_name() {
			return file_name;
		}

		public void setFile_name(String file_name) {
			this.file_name = file_name;
		}

		/**
		 * Writes file_name, key, type and a "value" chosen by the type tag; a tag with no case,
		 * such as "", leaves out "value". A null type throws in the switch, which is caught, and
		 * the object comes back without a value.
		 */
		@Override
		public JSONObject createJSONObject() {
			JSONObject json = new JSONObject();
			try {
				json.put("file_name", file_name);
				json.put("key", key);
				json.put("type", type);
				switch (type) {

					case "String":
						json.put("value", getString_value());
						break;
					case "Integer":
						json.put("value", getInt_value());
						break;
					case "Boolean":
						json.put("value", isBoolean_value());
						break;
					case "Double":
						json.put("value", getDouble_value());
						break;
					case "Long":
						json.put("value", getLong_value());

						break;
					case "Float":
						json.put("value", getFloat_value());
						break;
					case "Serializable":
						json.put("value", getSerializable_value());
						break;
					case "Parcelable":
						json.put("value", getParcelable_value());
						break;


				}
			} catch (Exception e) {
				e.getCause();
			}
			return json;
		}

		/**
		 * Parses one line and writes it straight into the preference file named by its file_name,
		 * with extra handling for several keys before and after the generic write. A missing
		 * "file_name", "key" or "type" returns false. A missing value for a non-String type also
		 * returns false, but only after the special-key steps above it have run.
		 */
		@Override
		public boolean parcelJSONObject(String jsn) {


			try {
				JSONObject jsnObj = new JSONObject(jsn);

				file_name = jsnObj.getString("file_name");
				key = jsnObj.getString("key");
				type = jsnObj.getString("type");
				SharedPreferences.Editor editor;
				if (mContext != null) {
					editor = mContext.getSharedPreferences(file_name, Context.MODE_PRIVATE).edit();
				} else {
					editor = mContext.getSharedPreferences(file_name, Context.MODE_PRIVATE).edit();
				}
				// The alert hour is stored and the daily alarm rescheduled before the generic
				// write. A value shorter than five characters makes substring throw, which the
				// JSONException catch does not cover, so that exception leaves this method.
				if (key.equals("sales_opportunities_alerts_default_hour")){
					string_value = jsnObj.getString("value");
					setSalesOpportunitiesAlarmNotification(file_name, key, string_value);
				}
				// The salesman fields go into the shared SalesMan, so they may arrive in any order
				// across lines. setSelectedSaleMan runs after each field: with the order slpCode,
				// slpPassword, slpName it saves once without a name after the password, then again
				// after the name.
				if (key.equals("slpCode")) {
					int_value = jsnObj.getInt("value");
					editor.putInt(key, int_value).apply();
					mSelectedSalesMan.setSlpCode(int_value);
					setSelectedSaleMan();
				}
				if (key.equals("slpName")) {
					string_value = jsnObj.getString("value");
					editor.putString(key, string_value).apply();
					mSelectedSalesMan.setSlpName(string_value);
					setSelectedSaleMan();
				}

				if (key.equals("slpPassword")) {
					string_value = jsnObj.getString("value");
					editor.putString(key, string_value).apply();
					mSelectedSalesMan.setPassword(string_value);
					setSelectedSaleMan();
				}

				// server URLs are never overwritten from the received configuration
				if (!(key.equals("SERVER_BASE_URL")
						|| key.equals("SERVER_BASE_CR_URL")
						|| key.equals("SERVER_BASE_ESD_URL")
						|| key.equals("SERVER_BASE_CONF_URL")
						|| key.equals("SERVER_BASE_CC_URL")
						|| key.equals("SERVER_BASE_SYNC_URL"))) {
					// A String value becomes null when "value" is missing or JSON null, and
					// putString with null removes the key; commit writes synchronously, unlike the
					// apply calls elsewhere.
					switch (type) {
						case "String":
							if (!jsnObj.isNull("value") && jsnObj.has("value"))
								string_value = jsnObj.getString("value");
							else
								string_value = null;
							editor.putString(key, string_value).commit();
							break;
						case "Integer":
							int_value = jsnObj.getInt("value");
							editor.putInt(key, int_value).commit();
							break;
						case "Boolean":
							boolean_value = jsnObj.getBoolean("value");
							editor.putBoolean(key, boolean_value).commit();
							break;
						case "Double":
							double_value = jsnObj.getDouble("value");
							editor.putLong(key, (long) double_value).commit();
							break;
						case "Long":
							long_value = jsnObj.getLong("value");
							editor.putLong(key, long_value).commit();

							break;
						// The JSON number is read as a double and narrowed to float, so 1.5 is
						// stored as 1.5f.
						case "Float":

							float_value = BigDecimal.valueOf(jsnObj.getDouble("value"))
							                        .floatValue();

							editor.putFloat(key, float_value).commit();
							break;

					}

					if (key.equals("encrypted_license")) {
						settings_prefrences.edit().putString(key, encryptedLicense).apply();
					}

                    // Set keys are tagged "String" on export, so for such a line the switch above
                    // has already committed the comma-joined string under this key, and this block
                    // then writes the split set in its place: "A,B" becomes {"A","B"}, and ""
                    // becomes {""}. A missing or null value removes the key from
                    // settings_preferences, not from the line's own file.
                    if (key.equals("item_groups_string_set")) {
	                    String[] string_value=null;
	                    if (!jsnObj.isNull("value") && jsnObj.has("value"))
		                    string_value = jsnObj.getString("value").split(",");

	                    Set<String> set = new HashSet<>();
	                    if(string_value != null) {
		                    for (int i = 0; i < string_value.length; i++) {
			                    set.add(string_value[i]);
		                    }
		                    editor.putStringSet(key, set).apply();
	                    } else {
		                    settings_prefrences.edit().remove("item_groups_string_set").apply();
	                    }

                    }

					if (key.equals("graph_chart_agent_selected")) {
						String[] string_value=null;
						if (!jsnObj.isNull("value") && jsnObj.has("value"))
							string_value = jsnObj.getString("value").split(",");

						Set<String> set = new HashSet<>();
						if(string_value != null) {
							for (int i = 0; i < string_value.length; i++) {
								set.add(string_value[i]);
							}
							editor.putStringSet(key, set).apply();
						} else {
							settings_prefrences.edit().remove("graph_chart_agent_selected").apply();
						}

					}

					if (key.equals("graph_chart_agent_selected_duplicate")) {
						String[] string_value=null;
						if (!jsnObj.isNull("value") && jsnObj.has("value"))
							string_value = jsnObj.getString("value").split(",");

						Set<String> set = new HashSet<>();
						if(string_value != null) {
							for (int i = 0; i < string_value.length; i++) {
								set.add(string_value[i]);
							}
							editor.putStringSet(key, set).apply();
						} else {
							settings_prefrences.edit().remove("graph_chart_agent_selected_duplicate").apply();
						}

					}

                    if (key.equals("selected_warehouses")) {
	                    String[] string_value=null;
	                    if (!jsnObj.isNull("value") && jsnObj.has("value"))
		                    string_value = jsnObj.getString("value").split(",");

	                    Set<String> set = new HashSet<>();
	                    if(string_value != null) {
		                    for (int i = 0; i < string_value.length; i++) {
			                    set.add(string_value[i]);
		                    }
		                    editor.putStringSet(key, set).apply();
		                    // When the context is an AgentSettings screen it also receives the
		                    // parsed warehouse set.
		                    if (mContext instanceof AgentSettings) {
                                ((AgentSettings)mContext).setReturnsSelectedWarehouses(set);
                            }
	                    } else {
		                    settings_prefrences.edit().remove("selected_warehouses").apply();
	                    }

                    }


					if (key.equals("sales_selected_warehouses")) {
						String[] string_value=null;
						if (!jsnObj.isNull("value") && jsnObj.has("value"))
							string_value = jsnObj.getString("value").split(",");

						Set<String> set = new HashSet<>();
						if(string_value != null) {
							for (int i = 0; i < string_value.length; i++) {
								set.add(string_value[i]);
							}
							editor.putStringSet(key, set).apply();
							if (mContext instanceof AgentSettings) {
                                ((AgentSettings)mContext).setSalesSelectedWarehouses(set);
                            }
						} else {
							settings_prefrences.edit().remove("sales_selected_warehouses").apply();
						}

					}

					// Each part is trimmed, parsed as an integer and stored back as its decimal
					// string, so " 07" becomes "7". Parts that fail parsing are logged and
					// dropped. The set always goes to settings_preferences whatever the line's
					// file, and a missing value leaves the stored set unchanged.
					if (key.equals("allowed_documents_set") || key.equals("allowed_draft_set") || key.equals(Constants.ALLOWED_DOCUMENTS_COPY_FRAGMENT_SET)) {
						String[] string_value = null;
						if (!jsnObj.isNull("value") && jsnObj.has("value"))
							string_value = jsnObj.getString("value").split(",");
						if (string_value != null) {
							// stored as numeric strings inside the string set
							Set<String> intSet = new HashSet<>();
							for (int i = 0; i < string_value.length; i++) {
								try {
									intSet.add(String.valueOf(Integer.valueOf(string_value[i].trim())));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							settings_prefrences.edit().putStringSet(key, intSet).apply();
						}
					}
				}


			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}


			return true;

		}

		@Override
		public ContentValues getContentValues() {
			return null;
		}

	}

	/**
	 * Saves the hour string under key in file_name and, when it is non-empty, also in
	 * settings_preferences, then schedules SalesOpportunitiesNotificationService to start daily at
	 * that time. The string needs two-digit hours at positions 0–1 and minutes at 3–4: "08:30"
	 * gives hour 8 and minute 30.
	 */
	public void setSalesOpportunitiesAlarmNotification(String file_name, String key, String string_value) {

		SharedPreferences.Editor Editor = mContext.getSharedPreferences(file_name, Context.MODE_PRIVATE).edit();
		Editor.putString(key, string_value).apply();

		if (string_value != null && !string_value.isEmpty()) {
			SharedPreferences.Editor Editor2 = mContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit();
			Editor2.putString("sales_opportunities_alerts_default_hour", string_value);
			Editor2.apply();

			// value is expected as "HH:mm"
			String hoursString = string_value.substring(0, 2);
			String minuteString = string_value.substring(3, 5);
			int alarmStartHour = Integer.parseInt(hoursString);
			int alarmStartMinute = Integer.parseInt(minuteString);
			Intent intent1 = new Intent(mContext, SalesOpportunitiesNotificationService.class); //Service
			AlarmManager alarmManager1 = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			// Request code 0 with the same service intent gives the same PendingIntent each time,
			// so a new schedule replaces the earlier alarm instead of adding one.
			PendingIntent alarmIntent1 = PendingIntent.getService(mContext, 0, intent1, 0); //Service

			// The calendar keeps today's date and the current milliseconds, and only hour, minute
			// and second are set, so the first trigger is today at that time even if it has
			// already passed.
			Calendar calendar1 = Calendar.getInstance();
			calendar1.set(Calendar.HOUR_OF_DAY, alarmStartHour);
			calendar1.set(Calendar.MINUTE, alarmStartMinute);
			calendar1.set(Calendar.SECOND, 0);
			alarmManager1.setRepeating(AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent1);
		}
	}

	/**
	 * Acts only when the shared SalesMan has a non-zero code and a non-null password. It then
	 * marks the SalesMan active and saves it through the LastDocumentHandler, and only if that
	 * insert reports success does it hand it to the Login or AgentSettings context.
	 */
	private void setSelectedSaleMan() {
		if(mSelectedSalesMan.getSlpCode() != 0 && mSelectedSalesMan.getPassword() != null) {
			mSelectedSalesMan.setActiveUser(true);
			if (handler.insertSalesManPasswordRow(mSelectedSalesMan)) {
				if (mContext instanceof Login) {
                    ((Login)mContext).setSelectedSalesMan(mSelectedSalesMan);
                }
				if (mContext instanceof AgentSettings) {
                    ((AgentSettings)mContext).setSelectedSalesMan(mSelectedSalesMan);
                }
			}

		}
	}

	@Override
	public ContentValues getContentValues() {
		return null;
	}

	/**
	 * Builds the upload payload from each file snapshot plus device and company metadata. The
	 * company name comes from parsing the JSON stored under "comp_det_jsn" in
	 * settings_preferences, falling back to "". A missing license end date is put as null, which
	 * makes org.json drop the key. The file array is put last, so an exception in the metadata
	 * steps leaves it out of the returned object.
	 */
	@Override
	public JSONObject createJSONObject() {

		JSONObject json = new JSONObject();

		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < allPrefrencesFilesList.size(); i++) {
				jsonArray.put(allPrefrencesFilesList.get(i).createJSONObject());
			}
			SharedPreferences sharedPreferences = mContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
			CompanyDetails comp_details = new CompanyDetails();
			comp_details.parcelJSONObject(sharedPreferences.getString("comp_det_jsn", ""));
			json.put("last_date_modified", last_date_modified);
			json.put("device_id", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
			json.put("company_name", comp_details.getCompnyName() != null ? comp_details.getCompnyName() : "");
			json.put("FCM_Token", AppUtils.getFCMToken(mContext));
			json.put("Location", AppUtils.getLocation(mContext));
			SharedPreferences parametersPreferences = mContext.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
			json.put("hardware_device", Build.MANUFACTURER + " " + Build.MODEL);
			json.put("license_end_date", parametersPreferences.getString("license_end_date", null));
			json.put("allPrefrencesFilesList", jsonArray);

		} catch (Exception e) {
			e.getCause();
		}
		return json;
	}


	/**
	 * Expects a "config" object holding "allPrefrencesFilesList" and an optional
	 * "last_date_modified", and returns false when either of the first two is missing or the JSON
	 * is malformed. Parsed files are appended to the list already held. Every parsed line has been
	 * written to preferences by the time this returns, even when it returns false.
	 */
	@Override
	public boolean parcelJSONObject(String jsn) {

		try {
			JSONObject jsnObj = new JSONObject(jsn);
			if (jsnObj.has("config")) {
				jsnObj = jsnObj.getJSONObject("config");
				if (jsnObj.has("last_date_modified")) {
					last_date_modified = jsnObj.getString("last_date_modified");
				}

				if (jsnObj.has("allPrefrencesFilesList")) {
					JSONArray jsonArray = new JSONArray();
					jsonArray = jsnObj.getJSONArray("allPrefrencesFilesList");
					for (int i = 0; i < jsonArray.length(); i++) {
						// The no-argument constructor suffices, since parcelJSONObject fills both
						// the lines and the name.
						PrefrencesFile prefrencesFile = new PrefrencesFile();
						prefrencesFile.parcelJSONObject(jsonArray.get(i).toString());
						allPrefrencesFilesList.add(prefrencesFile);
					}
				} else {

					return false;
				}
			} else {

				return false;
			}

		} catch (JSONException e) {

			return false;
		}


		return true;

	}


}
