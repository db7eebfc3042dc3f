package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;

import java.util.Map;

/**
 * Maps an entity to and from the key/value pairs the server exchanges, and tells which requests
 * the table allows.
 *
 * @deprecated replaced by the server-to-device mappers (AbstractServerToDeviceMapper)
 */
@Deprecated
public interface MapperIfc<T> {

	Map<String, String> getPairs(T obj, Integer dataSetId) throws TechnicalException;

	T getEntity(Map<String, String> pairs) throws TechnicalException;

	Boolean allowGET();

	Boolean allowPUT();

	Boolean allowPOST();
}
