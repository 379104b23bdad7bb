/*
 * Declares a class with no members, constructor arguments or behavior.
 */
package jp.co.valmera.appkit.ad.services

class AppkitAdRewardedAdService
