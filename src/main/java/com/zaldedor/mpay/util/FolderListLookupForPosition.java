/*
 * Finds a name's position in a list, throwing TechnicalException instead of returning -1 when the
 * name is absent.
 */
package com.zaldedor.mpay.util;

import com.zaldedor.cas.log.app.exception.TechnicalException;

import java.util.List;

public class FolderListLookupForPosition{

    public int getPositionInFoldersList(List<String> foldersList, String ProcNmb) throws TechnicalException {
        if(foldersList.contains(ProcNmb)){
            // With duplicates, this is the index of the first occurrence.
            return foldersList.indexOf(ProcNmb);
        }else{
            throw new TechnicalException("The procnmb "+ProcNmb+"cant be found");
        }

    }
}
