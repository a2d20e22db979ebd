/*
 * Returns the DocumentUDFLines rows for the given docType whose tableID is 'INV1', whose Line is
 * not null, whose requiredFiled is 1 and whose UDFTextBox is null or the empty string. An empty
 * list means no line matches.
 */
package il.co.quatevo.db.QuateVo.dao;

import androidx.room.Dao;
import androidx.room.Query;

import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;

import java.util.List;

@Dao
public abstract class DocumentUDFLinesDao {

    @Query("" +
        "select * from DocumentUDFLines " +
        "where " +
        "(DocumentUDFLines.type_doc = :docType and DocumentUDFLines.tableID = 'INV1' and DocumentUDFLines.Line is not null and (UDFTextBox is null or UDFTextBox = '') and requiredFiled = 1) " +
        "or " +
        "(DocumentUDFLines.type_doc = :docType and DocumentUDFLines.tableID = 'INV1' and DocumentUDFLines.Line is not null and (UDFTextBox is null or UDFTextBox = '') and requiredFiled = 1)")
    public abstract List<DocumentUDFLines> getUdfEmptyForDocType(int docType);
}
