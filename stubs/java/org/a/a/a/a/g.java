// Stand-in for the obfuscated httpmime multipart entity (org.apache.http.entity.mime.MultipartEntity):
// hands on to httpmime; writeTo declares no IOException, as ProgressHttpEntity overrides it, and
// rethrows one unchanged.
package org.a.a.a.a;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class g extends MultipartEntity {

    @Override
    public void writeTo(OutputStream out) {
        try {
            super.writeTo(out);
        } catch (IOException e) {
            g.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void rethrow(Throwable e) throws E {
        throw (E) e;
    }
}
