package il.co.quatevo.objects;

/**
 * A contact from the phone's address book offered as an e-mail recipient; checked marks it as
 * chosen.
 */
public class DeviceContacts {

    private String contact_name;
    private String contact_email;
    private boolean checked;

    public DeviceContacts(String contact_name, String contact_email, boolean checked) {
        this.contact_name = contact_name;
        this.contact_email = contact_email;
        this.checked = checked;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_email() {
        return contact_email;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
