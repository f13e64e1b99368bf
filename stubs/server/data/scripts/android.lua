-- Entry script of the xstm resolution (served Base64-encoded, as the player library's script
-- decoder hands it on): parse and robot go to the scripts of the site and of the robot.
function parse(args)
  return require(args.site).parse(args)
end

function robot(args)
  return require("robot").parse(args)
end
