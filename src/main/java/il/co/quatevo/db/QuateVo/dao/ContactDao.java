/*
 * Declares contact data access plus an upsert helper that looks up each contact by ContactCode,
 * copies the stored _id onto matches, then inserts the whole list at once.
 */
package il.co.quatevo.db.QuateVo.dao;

import il.co.quatevo.old_lib.objects.ContactPerson;

import java.util.List;

public abstract class ContactDao {
    abstract void insertContacts(List<ContactPerson> contactList);

    public void updateOrInsertContact(List<ContactPerson> contactList){
        for (int i = 0; i < contactList.size(); i++){
            ContactPerson contact = getContactByCode(contactList.get(i).ContactCode);
            if (contact != null){
                // Reusing the stored _id makes the insert target the existing row instead of
                // adding a new one.
                contactList.get(i)._id = contact._id;
            }
        }
        insertContacts(contactList);
    }

    abstract ContactPerson getContactByCode(int ContactCode);

    public abstract List<ContactPerson> getContactsByCardCode(String cardCode);

    public abstract List<ContactPerson> getAllContacts();

    public abstract List<ContactPerson> getContactsEmailByCardCode(String cardCode);
}
