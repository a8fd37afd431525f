package org.selralio.azahar.services.sms.wince;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.selralio.azahar.core.utilities.Log;

/**
 * Class <code>Spelling</code> makes spelling suggestions for words read from a dictionary file.
 * <p><i>Used by {@link SmsService} to correct the words of received sms.</i></p>
 * 
 */
class Spelling {
    /**
     * Used as a set of lowercased dictionary words; the stored value is never read.
     */
    private final Hashtable nWords = new Hashtable();
    
	/**
	 * Creates a new instance of Spelling.
	 */
    public Spelling( String file ) throws IOException{
    	BufferedReader in;
        String temp;
        
        if(file == null)
            throw new IllegalArgumentException("file cannot be null.");
	
		in = new BufferedReader(new FileReader(file));
		temp = "";
		
		while(temp != null){
	    	nWords.put(temp.toLowerCase(), "1" );
		    temp = in.readLine();
		}
		in.close();
	}
	

	/**
	 * 
	 * Returns the most probable correctly spelled word for the passed word,
	 * or null when more than one candidate has the same distance.
	 * 
	 * @param  word <b>not null</b> word to be corrected.
	 * @return the corrected word
	 */
	public final String correct( String word ){
		// Lookup is case-insensitive; an exact match comes back lowercased.
		word = word.toLowerCase();
        Log.logDebug("en word "+word);
		if ( nWords.containsKey(word) ) return word;
		final HashMap h  = new HashMap();
		final List edits = edits(word);
        
		final Iterator iter = edits.iterator();
		while( iter.hasNext() ){
			final String current = (String) iter.next();
			if ( nWords.containsKey( current ) ){
				String aux;
				// Candidates are keyed by their distance; two known candidates at the same
				// distance give null. Duplicate edits count too: both deletions in "aab" yield
				// "ab", so a known "ab" gives null.
				if ( h.get(String.valueOf(distance(word, current))) == null ){
					aux = String.valueOf(distance(word, current));
                    Log.logDebug("Añade "+aux+" -- "+current);
					h.put( aux, current );
				}else{
                	Log.logDebug("YA HAY UNA "+current);
             		return null;       
				} 
			}
		}
        
        String res=null;
        if(h.size()>0){
        	// Keys are strings, so "min" is lexicographic: "10" ranks below "9".
        	res=(String)h.get(Collections.min(h.keySet()));
        }else{
            // With no candidate, the result is this message text, not null and not the input.
            res="No hay posibilidad "+word;//No cumple con ningun criterio.
        }
		return res;
	}

    public int distance(String una, String dos){
        Distance d = new Distance();
		return  d.LD(una, dos);
    }

	
	/**
	 * Tells whether the passed word is in the dictionary.
	 */
	public boolean number( String num ){
		if(nWords.containsKey(num)){
            return true;
        }else{
        	return false;
        }
    }

	/**
	 * 
	 * The edit variants of the passed word (deletions, transpositions,
	 * replacements and insertions).
	 * 
	 * @param  word word to be processed.
	 * @return the list of edits
	 */
    private  List edits( String word ){
		final ArrayList result= new ArrayList();
		for(int i=0; i < word.length(); i++) result.add(word.substring(0, i) + word.substring(i+1));
		for(int i=0; i < word.length()-1; i++) result.add(word.substring(0, i) + word.substring(i+1, i+2) + word.substring(i, i+1) + word.substring(i+2));
		for(int i=0; i < word.length(); i++) for(char c='a'; c <= 'z'; c++) result.add(word.substring(0, i) + String.valueOf(c) + word.substring(i+1));
		for(int i=0; i <= word.length(); i++) for(char c='a'; c <= 'z'; c++) result.add(word.substring(0, i) + String.valueOf(c) + word.substring(i));
		return result;
	}
}
