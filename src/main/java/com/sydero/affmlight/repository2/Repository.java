package com.sydero.affmlight.repository2;

import com.sydero.affmlight.attachment.Resource;

/**
 * A repository that holds, provides or manipulates
 * instances of a class.
 */
public interface Repository<T> {

    /**
     * @param id the object id.
     * @return A {@link Resource} for an object with the specified id.
     */
    Resource<T> getById(long id);

    /**
     * The result comes wrapped in a Resource, the same wrapper getById uses.
     */
    Resource<T> save(T object);
}
