-- Script of the site "stub": reads the video page at args.url (lines key=value) and builds the
-- source the player takes: {"error":0,"vid":"","duration":..,"header":{},"videos":[..]}.
local M = {}

function M.parse(args)
  local page = jhttpget(args.url)
  if page == nil then
    return "false"
  end
  local duration = page:match("duration=([%d%.]+)")
  local url = page:match("url=(%S+)")
  if duration == nil or url == nil then
    return "false"
  end
  jlog("stub " .. args.quality .. " " .. args.vtype .. ": " .. jmd5(url))
  return string.format('{"error":0,"vid":"","duration":%s,"header":{},"videos":[{"duration":%s,"url":"%s"}]}',
    duration, duration, url)
end

return M
