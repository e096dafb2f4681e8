package com.brarevex.activities.home

/**
 * Purchasable features that hasFeature checks.
 */
enum class Feature { adFree, fontSize, lineBreaks, zoom, passwordProtection }
