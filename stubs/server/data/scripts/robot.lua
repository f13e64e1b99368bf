-- The robot script: it would ask a robot service of the site; the stand-in has none, so it
-- finds nothing and the resolution goes on with the site script.
local M = {}

function M.parse(args)
  jlog("robot: nothing for " .. args.url)
  return "false"
end

return M
