package com.bravotec.giveitupfall;

public final class R {
	public static final class mipmap {public static final int app_icon=0x7f020000, app_icon_round=0x7f020001;}
	public static final class drawable {public static final int anp_bell=0x7f010000, anp_clock=0x7f010001, 
	anp_cloud=0x7f010002, anp_event=0x7f010003, anp_heart=0x7f010004, anp_message=0x7f010005, anp_star=0x7f010006;}
	public static final class style {public static final int BaseUnityTheme=0x7f040000, UnityThemeSelector=0x7f040001, UnityThemeSelector_Translucent=0x7f040002;}
	public static final class string {public static final int app_name=0x7f030000, game_view_content_description=0x7f030001;}
}
