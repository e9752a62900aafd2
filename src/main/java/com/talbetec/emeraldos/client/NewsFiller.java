/*
 * Holds a fixed pool of headline strings and nothing else; with only a private constructor, the
 * pool is reached statically through LINES.
 */
package com.talbetec.emeraldos.client;

/**
 * Filler news headlines. Lines containing {@code %d} take an employee number.
 */
public final class NewsFiller {

    /**
     * No instances are needed because the only state is the static array below.
     */
    private NewsFiller() {}

    /**
     * Every entry that takes a number starts with "Employee #%d" and holds that single
     * placeholder, so String.format(line, n) with one int yields, for n = 42, "Employee #42 seen
     * looking at clouds. Productivity report filed." The other entries contain no percent sign at
     * all, so sending them through String.format with that same extra argument returns them
     * unchanged, since Formatter ignores surplus arguments; a caller may therefore format every
     * line the same way without checking which kind it picked. Adding a literal percent sign to
     * any entry would break that, because a lone % is read as a format specifier and must be
     * written as %% instead. Entries are reached only by position, so inserting, removing or
     * reordering lines changes which headline a given index produces, and LINES.length is the
     * bound for any index chosen. Keep each new line to at most one %d and no other specifiers,
     * because a second placeholder would throw MissingFormatArgumentException when only one number
     * is supplied.
     */
    public static final String[] LINES = {
            "Employee #%d seen looking at clouds. Productivity report filed.",
            "OPINION: What is a door for, really? A three-part series.",
            "Employee #%d has learned a new emotion. HR is monitoring.",
            "BREAKING: The bell rang. Employees confirm they heard the bell.",
            "Employee #%d stood near a composter for six hours. No comment given.",
            "MARKETS: One (1) emerald changed hands today. The village reacts.",
            "Employee #%d filed a dream about a slightly larger hut. Denied.",
            "LIFESTYLE: Local villager attempts to path around a fence. Grows instead.",
            "Employee #%d made eye contact with management. Shift quietly extended.",
            "SPORTS: An Iron Golem stood in one spot all day. Fans call it a classic.",
            "WEATHER DESK: Employees report missing the sun. Morale: damp.",
            "NIGHT SHIFT: All employees indoors. Output identical to daytime. Suspicious.",
            "Employee #%d asked what the emeralds are for. Meeting adjourned early.",
            "BULLETIN: The suggestion box was found to contain a smaller suggestion box.",
            "Employee #%d waved at the water. The water did not wave back. Filed anyway.",
            "HR: Reminder that 'the break room' is a mindset, not a location.",
            "Employee #%d achieved eye contact with a chicken. Chicken declined to comment.",
            "SIGHTING: A figure in the treeline. Payroll confirms it is not on payroll.",
            "Employee #%d stared at a wall for the recommended duration. Compliant.",
            "MEMO: All hats are now company hats. This is retroactive. This is fine.",
            "Employee #%d hummed a tune. Legal is reviewing ownership of the tune.",
            "CULTURE: Fridays are cancelled to boost morale. Morale response pending.",
            "Employee #%d relocated one (1) pumpkin. The village is calling it ambition.",
            "OBITUARY: A door, hinges unknown, swung its last. It served without complaint.",
            "Employee #%d reported a feeling. The feeling has been escalated to a synergy.",
            "WEATHER DESK: Sky remains overhead. Coverage continues as it develops.",
            "Employee #%d requested a raise. Was instead raised, gently, by the elbow.",
            "TRAVEL: The road out of town leads, disappointingly, back into town.",
            "Employee #%d found the edge of the map. Told to stop looking for the edge.",
            "SECURITY: The Iron Golem knows what you did. The Iron Golem always knew.",
            "Employee #%d described the weather as 'ongoing.' Forecast confirms.",
            "FACILITIES: The ladder has been relocated. The wall it leaned on remains.",
            "Employee #%d asked if lunch counts as a meeting. Legal will circle back.",
            "SIGHTING: Someone reorganized the wheat field overnight. No note was left.",
            "Employee #%d filed a complaint against the moon. Moon unavailable for comment.",
            "HR: Please stop synergizing with the cows. The cows have not consented.",
            "Employee #%d achieved a full night's sleep. Performance review scheduled.",
            "MARKETS: Emerald futures remain theoretical. Analysts remain unbothered.",
            "Employee #%d found a second door inside the first door. Building code pending.",
            "WEATHER DESK: Wind detected. Origin and destination both unclear.",
            "Employee #%d greeted their own reflection. Reflection filed no complaint.",
            "FACILITIES: The break room has been renamed 'Break Room (Legacy)'. New one pending.",
            "Employee #%d tried to unionize the chickens. Chickens remain neutral.",
            "NATURE DESK: A cloud passed overhead. No further clouds were scheduled.",
            "Employee #%d misplaced a sheep. The sheep has been located. Doing fine.",
            "BULLETIN: Casual Friday is now Formal Friday. No further Fridays discussed.",
            "Employee #%d asked management for feedback. Received an emerald instead.",
            "SIGHTING: Footprints leading into the well. None leading out. Filed as routine.",
            "Employee #%d built a small fence. The fence has opinions about trespassing.",
            "FINANCE: Quarterly emerald reserves remain 'approximately some.' Auditors pleased.",
            "Employee #%d napped during business hours. Business hours redefined to match.",
            "HR: The mandatory fun has been rescheduled. Attendance remains mandatory.",
            "Employee #%d asked where the CEO is. The CEO is a concept. Meeting continues.",
            "WEATHER DESK: Rain paused briefly to check its own forecast. Resumed on schedule.",
            "Employee #%d planted a torch. The torch has been promoted to lighthouse."
    };
}
