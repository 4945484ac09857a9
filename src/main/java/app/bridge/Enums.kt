package app.bridge

// Stored as their ordinals (JsonConverter kinds 0/1, 5/6, 7/8 with EnumKeySerializer).
enum class Mode { LIVE, VOD }

enum class Level { LOW, MEDIUM, HIGH }

enum class Priority { LOW, NORMAL, HIGH }
