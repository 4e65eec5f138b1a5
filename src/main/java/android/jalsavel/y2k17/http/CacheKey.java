package android.jalsavel.y2k17.http;

/**
 * ObjectCache 中缓存项的键。枚举名同时用作缓存文件名的后缀（data + 键名），
 * 所以已有的键不要改名，否则以前保存的文件读不回来。
 */
public enum CacheKey {
	/** 邀请限制：recId -> {邀请次数, 上次邀请时间(ms)}，见 InvitationLimiter */
	InvitationRestriction
}
