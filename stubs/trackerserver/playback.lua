-- Playback script served by the stand-in tracker server (action.php, action=playback).
-- playback_main(tbl) gets the playback.php reply as the client builds it (tbl.pbtype, tbl.data[0..n-1])
-- and returns the mode, the points (1..m) and the segments (1..k): a new segment starts after a gap of
-- more than ten minutes between two fixes.
local function seconds(t)
	local y, mo, d, h, mi, s = string.match(t, "(%d+)-(%d+)-(%d+) (%d+):(%d+):(%d+)")
	return os.time({year = tonumber(y), month = tonumber(mo), day = tonumber(d), hour = tonumber(h), min = tonumber(mi), sec = tonumber(s)})
end

local function metres(a, b)
	local r = math.pi / 180
	local dlat, dlng = (b.glat - a.glat) * r, (b.glng - a.glng) * r
	local h = math.sin(dlat / 2) ^ 2 + math.cos(a.glat * r) * math.cos(b.glat * r) * math.sin(dlng / 2) ^ 2
	return 2 * 6371000 * math.asin(math.sqrt(h))
end

function playback_main(tbl)
	local points, ranges = {}, {}
	local rows = tbl.data or {}
	local i = 0
	while rows[i] ~= nil do
		local r = rows[i]
		points[#points + 1] = {glat = r.glat, glng = r.glng, blat = r.blat, blng = r.blng,
			GpsT = r.GpsT, GpsS = r.GpsS, drct = r.drct, spd = r.spd}
		i = i + 1
	end
	local first, mileage = 1, 0
	for n = 1, #points do
		local last = n == #points or seconds(points[n + 1].GpsT) - seconds(points[n].GpsT) > 600
		if last then
			ranges[#ranges + 1] = {start_tr = points[first], end_tr = points[n], start_index = first - 1,
				end_index = n - 1, mileage = math.floor(mileage)}
			first, mileage = n + 1, 0
		else
			mileage = mileage + metres(points[n], points[n + 1])
		end
	end
	return tbl.pbtype or 1, points, ranges
end
