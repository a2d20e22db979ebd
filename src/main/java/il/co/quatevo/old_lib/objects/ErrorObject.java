/*
 * Wraps the Error block that JSON responses carry: a numeric ErrorCode, a message and a note.
 */
package il.co.quatevo.old_lib.objects;

import java.io.Serializable;

public abstract class ErrorObject implements Serializable {
    public static class Error implements Serializable {
        private static final long serialVersionUID = 1L;

        public int ErrorCode;
        public String ErrorMessage;
        public String ErrorNote;


    }

    public Error Error;
}
