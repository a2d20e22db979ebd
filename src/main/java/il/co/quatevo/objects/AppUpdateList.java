/*
 * Builds an in-memory, ordered list of AppUpdate entries. Entries come in two shapes: one takes a
 * boolean and a dotted version string, the other takes two strings. Every flagged version entry is
 * followed by the two-string entries added before the next flagged one, so the grouping comes only
 * from list order. Versions run from newest at index 0 to oldest at the end.
 */
package il.co.quatevo.objects;

import java.util.ArrayList;

/**
 * Holds no state but the public list field, which any caller can read, mutate or reassign
 * directly.
 */
public class AppUpdateList {
    /**
     * During construction the initializer calls createFullUpdateList, which already assigns this
     * field, then assigns the returned reference again. Both assignments point at the same list,
     * so the field ends up populated either way.
     */
    public ArrayList<AppUpdate> UpdateList = createFullUpdateList();

    /**
     * Each call allocates a fresh list, stores it in the field and returns it. A caller that kept
     * the previous reference still sees the old list, because the rebuilt one is a new object, not
     * the same one refilled.
     */
    public ArrayList<AppUpdate> createFullUpdateList(){
        // The field is reassigned before any add, so the entries below never append to an earlier
        // list and repeated calls do not duplicate entries.
        UpdateList = new ArrayList<>();
        // The first entry is the highest version, 1.3.372, and opens the newest group. The three
        // two-string entries after it, up to 1.3.371, belong to it.
        UpdateList.add(new AppUpdate(true,"1.3.372"));
        UpdateList.add(new AppUpdate("תיקון באג במחירים מיחדים","נועה"));
        UpdateList.add(new AppUpdate("מחיקה אוטומטית של תיקיה ישנה עם תמונות","נועה"));
        UpdateList.add(new AppUpdate("תיקון באגים","נועה"));
        UpdateList.add(new AppUpdate(true,"1.3.371"));
        UpdateList.add(new AppUpdate("תיקון באגים","נועה"));
        UpdateList.add(new AppUpdate(true,"1.3.370"));
        UpdateList.add(new AppUpdate("תיקון באגים","נועה"));
        UpdateList.add(new AppUpdate(true,"1.3.369"));
        UpdateList.add(new AppUpdate("יציאה מבטה","נועה"));
        UpdateList.add(new AppUpdate(true,"1.3.367"));
        UpdateList.add(new AppUpdate("תיקון תמונות בPDF של קטלוג פריטים","נועה"));
        UpdateList.add(new AppUpdate("תיקון תצוגה בדוחות אישיים","נועה"));
        UpdateList.add(new AppUpdate("ייבא הגדרות לא מתייחס לIP ופורט","נועה"));
        UpdateList.add(new AppUpdate("תמיכה בפריט תבנית","נועה"));
        UpdateList.add(new AppUpdate("תיקון באג בעריכת פרטי לקוח","נועה"));
        UpdateList.add(new AppUpdate("הוספת הדפסת מדבקות לפרטים ותעודות","נועה"));
        UpdateList.add(new AppUpdate("תיקון באג בצירוף תמונה למסמך בAndroid 11","נועה"));
        // Version groups differ in size. This one, 1.3.366, holds a single entry before 1.3.364
        // begins.
        UpdateList.add(new AppUpdate(true,"1.3.366"));
        UpdateList.add(new AppUpdate("תיקון באג עם מסמכים שמורים","נועה"));
        UpdateList.add(new AppUpdate(true,"1.3.364"));
        UpdateList.add(new AppUpdate("מחיקה של ספרייה","נועה"));
        UpdateList.add(new AppUpdate("העברה last_document db ל room","נועה"));
        UpdateList.add(new AppUpdate(true,"1.3.363"));
        UpdateList.add(new AppUpdate("תיקון מסך סליקת אשראי בטלפון","נועה"));
        UpdateList.add(new AppUpdate("תיקון באג בעדכון של מחירים מיוחדים דרך הסרוויס","נועה"));
        UpdateList.add(new AppUpdate("הוספת אפשרות לשנות מחזוריות של הסרוויס","נועה"));
        UpdateList.add(new AppUpdate(true,"1.3.362"));
        UpdateList.add(new AppUpdate("הוספת טלפון נייד לפרטים ללקוחות","נועה"));
        UpdateList.add(new AppUpdate("הוספת מספר תשלומים בעסקה טלפונית","נועה"));
        UpdateList.add(new AppUpdate("watchDog for service", "נועה"));
        UpdateList.add(new AppUpdate(true,"1.3.361"));
        UpdateList.add(new AppUpdate("הוספת מספרי אצווה להעברה בין מחסנים","נועה"));
        UpdateList.add(new AppUpdate(true,"1.3.360"));
        UpdateList.add(new AppUpdate("הוספת כמות למספרי אצווה","נועה"));
        UpdateList.add(new AppUpdate("הוספת הגדרה של רשימת מחסנים לתצוגה","נועה"));
        UpdateList.add(new AppUpdate("הוספת פרמטר הסבה ליצירת קבלה עם צ׳ק","נועה"));
        UpdateList.add(new AppUpdate("עדכון מספר גירסה של אפליקציה בשרת","נועה"));
        UpdateList.add(new AppUpdate("הוספת בדיקה של גירסת שרת","נועה"));
        UpdateList.add(new AppUpdate(true,"1.3.359"));
        UpdateList.add(new AppUpdate("הבאג עם המחיר המיוחד בתצוגה המותאמת אישית טופל","נועה"));
        UpdateList.add(new AppUpdate("הבאג בשיתוף פריט טופל","נועה"));
        UpdateList.add(new AppUpdate("הבאג בהגדרות של תצוגת מלאי במחסנים טופל","נועה"));
        UpdateList.add(new AppUpdate(true,"1.3.358"));
        UpdateList.add(new AppUpdate("הוספת מחיר לפני הנחה לקטלוג פריטים","נועה"));
        UpdateList.add(new AppUpdate("תמיכה בשאילתות המובנות בתעודה מהירה","נועה"));
        UpdateList.add(new AppUpdate("סנכרון רק של אנשי הקשר הרלוונטים עבור איש מכירות","נועה"));
        UpdateList.add(new AppUpdate("הוספת המילה מקור בהנפקת קבלה חדשה","נועה"));
        UpdateList.add(new AppUpdate(true,"1.3.357"));
        UpdateList.add(new AppUpdate("הוספת הנחה לקבוצות פריטים","נועה"));
        UpdateList.add(new AppUpdate("ביטול הסנכרון תמונות","נועה"));
        UpdateList.add(new AppUpdate("תיקון לבאג המיון של המחסנים","נועה"));
        UpdateList.add(new AppUpdate("תיקון לבאג ב-getServiceCallList","נועה"));
        UpdateList.add(new AppUpdate("הוספת שם של הנהג והתאריך לחתימה על מסמך","רוני"));
        UpdateList.add(new AppUpdate(true,"1.3.354"));
        UpdateList.add(new AppUpdate("הוספת שדות משתמש של פריטים בקטלוג פריטים","טל"));
        UpdateList.add(new AppUpdate("בחירת כמות ידנית בתעודה מהירה","טל"));
        UpdateList.add(new AppUpdate("שיפור חיפוש מתקדם בלקוחות","טל"));
        UpdateList.add(new AppUpdate("הכנסת הנחה דרך מחירי היסטוריה","טל"));
        UpdateList.add(new AppUpdate("סנכרון חדש בעזרת Room","נועה"));
        // The middle number drops from 3 to 2 here, yet order stays descending: 1.3.354 comes
        // before 1.2.353 because 3 is greater than 2 in the middle position.
        UpdateList.add(new AppUpdate(true,"1.2.353"));
        UpdateList.add(new AppUpdate("תמיכה באיתורים בתעודה","טל"));
        UpdateList.add(new AppUpdate("הוספת העתק אל חשבונית מס זיכוי מחשבונית","טל"));
        UpdateList.add(new AppUpdate("תמיכה בתמונה בתצוגה מותאמת אישית","טל"));
        UpdateList.add(new AppUpdate("הפעלה אוטומטית של הסרוויס","נועה"));
        // 1.2.350 is the final flagged entry, so its group has no following header and closes with
        // the three entries below.
        UpdateList.add(new AppUpdate(true,"1.2.350"));
        UpdateList.add(new AppUpdate("הבאג בהדפסת קבלות תוקן","נועה"));
        UpdateList.add(new AppUpdate("נוסף דיאלוג עם עדכונים","נועה"));
        UpdateList.add(new AppUpdate("נוסף deviceID לטאסקים צירוף תמונה למסמך וחתימה על מסמך","נועה"));

        // Returns the same object now held in the field, so changes made through the result also
        // show through UpdateList.
        return UpdateList;
    }

}
