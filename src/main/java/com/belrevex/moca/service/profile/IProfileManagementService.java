/*
 * Contract for deleting one album file of a user; failures surface as MCException.
 */
package com.belrevex.moca.service.profile;

import com.belrevex.moca.core.MCException;

public interface IProfileManagementService {

	boolean deleteAlbum(String uid, String filename) throws MCException;
}
