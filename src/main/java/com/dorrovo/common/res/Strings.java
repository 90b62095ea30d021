/*
 * Copies string resource ids from the lite app's generated R class into constants; AppActivity's
 * quit confirmation uses text_quit and text_quit_question, and the Play services update dialog
 * takes its title from gamehelper_outdated_gms_title.
 */
package com.dorrovo.common.res;

import com.dorrovo.ironfist.lite.R;

/**
 * Ids of the app's strings that the engine layer shows.
 */
public final class Strings
{
	public static final int gamehelper_outdated_gms_title = R.string.gamehelper_outdated_gms_title;
	public static final int gamehelper_outdated_gms_body = R.string.gamehelper_outdated_gms_body;
	public static final int gamehelper_outdated_update = R.string.gamehelper_outdated_update;
	public static final int text_quit = R.string.text_quit;
	public static final int text_quit_question = R.string.text_quit_question;
}
