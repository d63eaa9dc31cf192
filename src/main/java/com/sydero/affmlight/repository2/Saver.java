/*
 * Contract with one save method whose result comes wrapped in a Resource.
 */
package com.sydero.affmlight.repository2;

import com.sydero.affmlight.attachment.Resource;

public interface Saver<T> {

    Resource<T> save(T resource);
}
