package com.velneza.smartbar;

import java.util.ArrayList;

/**
 * Represents a single downloaded list of items. Consists of an archive id and a list of AppItems.
 *
 */
public class AppArchive {
	String archiveId;
	/**
	 * Holds AppItem objects; may be empty but is never null after parsing.
	 */
	ArrayList items;
}
