package de.tallatro.gross.android.http;

import de.tallatro.gross.android.domain.EkanbanConcern;

import java.util.ArrayList;

/**
 * A concrete class gives ResponseMappingCallback a Class object for a list of concerns, so that
 * the JSON array's elements arrive as EkanbanConcern.
 */
public class EkanbanConcernsResponse extends ArrayList<EkanbanConcern> {

}
